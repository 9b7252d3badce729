// Stand-in for droid-fu's BetterAsyncTask (no registry serves droid-fu): an android.os.AsyncTask
// that hands its Context to before/after hooks and routes exceptions of the background work to
// handleError on the main thread.
package com.github.droidfu.concurrent;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> extends
		AsyncTask<ParameterT, ProgressT, ReturnT> {

	private final Context context;
	private Exception error;

	public BetterAsyncTask(Context context) {
		this.context = context;
	}

	/**
	 * This does nothing here because this stub never shows a progress dialog, unlike droid-fu's
	 * task, which shows one by default until this is called.
	 */
	public void disableDialog() {
	}

	protected void before(Context context) {
	}

	protected abstract ReturnT doCheckedInBackground(Context context,
			ParameterT... params) throws Exception;

	protected abstract void after(Context context, ReturnT result);

	protected abstract void handleError(Context context, Exception error);

	@Override
	protected final void onPreExecute() {
		before(context);
	}

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return doCheckedInBackground(context, params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(ReturnT result) {
		if (error != null) {
			handleError(context, error);
		} else {
			after(context, result);
		}
	}
}
