/*
 * Adds a connectivity check to EBetterAsyncTask. When NetworkUtil reports no usable connection,
 * before cancels the task, calls noNetworkError and closes any dialog. In that case the parent's
 * before step is skipped, so neither the dialog display nor onBeforeTask happens. The constructors
 * only forward to the matching parent constructors.
 */
package com.ixroria.chebangtong.base.task;

import android.content.Context;

import com.ixroria.chebangtong.base.utils.NetworkUtil;

public class EBetterNetAsyncTask extends EBetterAsyncTask {

	public EBetterNetAsyncTask(Context context, AsyncTaskListener taskListener) {
		super(context, taskListener);

	}

	public EBetterNetAsyncTask(Context context,
			AsyncTaskListener taskListener, boolean cancelable) {
		super(context, taskListener, cancelable);

	}

	public EBetterNetAsyncTask(Context context,
			AsyncTaskListener taskListener, int loadingMsg) {
		// Task id 0 is used when no id is given.
		super(context, taskListener, 0, loadingMsg);

	}

	public EBetterNetAsyncTask(Context context,
			AsyncTaskListener taskListener, int loadingMsg, boolean cancelable) {
		super(context, taskListener, 0, loadingMsg, cancelable);

	}

	public EBetterNetAsyncTask(Context context,
			AsyncTaskListener taskListener, int taskId, int loadingMsg) {
		super(context, taskListener, taskId, loadingMsg);
	}

	public EBetterNetAsyncTask(Context context,
			AsyncTaskListener taskListener, int taskId, int loadingMsg,
			boolean cancelable) {
		super(context, taskListener, taskId, loadingMsg, cancelable);
	}

	@Override
	protected void before(Context context) {
		if (!NetworkUtil.isConnectInternet(context)) {
			// The task is cancelled before the parent's before runs, so onBeforeTask is never
			// called in the offline case.
			this.cancel(true);

			mTaskListener.noNetworkError(context, mTaskId);
			// mShowProgress is true only when a DialogManager was created.
			if (this.mShowProgress) {
				this.dismissDialog();
			}
		} else {

			super.before(context);
		}

	}

}
