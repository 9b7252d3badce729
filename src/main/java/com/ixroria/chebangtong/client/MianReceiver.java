/*
 * On any broadcast it receives, it starts the service named by that action, limited to this app's
 * own package.
 */
package com.ixroria.chebangtong.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MianReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(
				"com.ixroria.chebangtong.ckt.service.NotifyBetterService").setPackage(context.getPackageName()));
	}
}
