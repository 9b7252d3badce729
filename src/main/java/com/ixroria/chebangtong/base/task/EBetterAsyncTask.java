/*
 * Runs work through the droid-fu BetterAsyncTask and hands each lifecycle step to an
 * AsyncTaskListener, tagging every callback with mTaskId. before shows the progress dialog and
 * then calls onBeforeTask. doCheckedInBackground returns whatever onTask produces, and after
 * dismisses the dialog before passing that result to onAfterTask. Failures of the background step
 * go to handleError, which dismisses the dialog and calls onTaskError. The progress dialog exists
 * only when the loading message id is positive.
 */
package com.ixroria.chebangtong.base.task;

import android.content.Context;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.app.DialogManager;
import com.github.droidfu.concurrent.BetterAsyncTask;

public class EBetterAsyncTask extends BetterAsyncTask<Object, Void, Object> {
	protected AsyncTaskListener mTaskListener;
	protected int mLoadingMsgID;
	protected boolean mShowProgress;
	protected int mTaskId;
	protected boolean cancelable = true;

	private DialogManager mDialogManager;

	/**
	 * 
	 * @param context
	 * @param taskListener
	 *            异步任务事件
	 * @param taskId
	 *            当前异步任务id
	 * @param loadingMsg
	 */
	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener,
			int taskId, int loadingMsg) {
		super(context);
		this.mTaskListener = taskListener;
		this.mLoadingMsgID = loadingMsg;
		this.mTaskId = taskId;
		// A message id of 0 means no progress UI: mShowProgress stays false and mDialogManager
		// stays null.
		this.mShowProgress = loadingMsg > 0;
		// Progress is shown only through the DialogManager created below, not through the base
		// class.
		disableDialog();

		if (mShowProgress) {
			mDialogManager = new DialogManager(context, loadingMsg);
		}

	}

	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener) {
		// Uses the shared progress message and task id 0, by going through the three-argument
		// constructor.
		this(context, taskListener, R.string.progress_dialog_message);
	}

	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener,
			boolean cancelable) {
		this(context, taskListener, R.string.progress_dialog_message);
		setCancelable(cancelable);
	}

	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener,
			int loadingMsg) {

		this(context, taskListener, 0, loadingMsg);
	}

	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener,
			int loadingMsg, boolean cancelable) {
		this(context, taskListener, 0, loadingMsg, cancelable);
	}

	public EBetterAsyncTask(Context context, AsyncTaskListener taskListener,
			int taskId, int loadingMsg, boolean cancelable) {
		this(context, taskListener, taskId, loadingMsg);
		setCancelable(cancelable);
	}

	public void setCancelable(boolean cancelable) {
		// Without a dialog, the call changes nothing, so cancelable keeps its default of true.
		if (mShowProgress && mDialogManager != null) {
			this.cancelable = cancelable;
			mDialogManager.setCancelable(cancelable);
		}
	}

	/**
	 * Needs a task built with a positive message id, since mDialogManager exists only then.
	 */
	public void setLoadingMsg(int loadingMsg) {
		this.mLoadingMsgID = loadingMsg;
		mDialogManager.setLoadingMsg(mLoadingMsgID);
	}

	public void setLoadingMsg(CharSequence msg) {
		mDialogManager.setLoadingMsg(msg);

	}

	public void setTaskId(int taskId) {
		this.mTaskId = taskId;
	}

	public int getTaskId() {
		return this.mTaskId;
	}

	@Override
	protected void before(Context context) {
		// The dialog is shown before the listener's own preparation runs.
		showDialog();
		mTaskListener.onBeforeTask(context, mTaskId);
	}

	@Override
	protected Object doCheckedInBackground(Context context, Object... params)
			throws Exception {
		return mTaskListener.onTask(context, mTaskId, params);
	}

	@Override
	protected void after(Context context, Object t) {
		dismissDialog();
		// An exception thrown while handling the result is caught here and sent to
		// onAfterTaskError, so it does not leave this callback.
		try {
			mTaskListener.onAfterTask(context, mTaskId, t);
		} catch (Exception e) {
			mTaskListener.onAfterTaskError(context, mTaskId, e);
		}
	}

	@Override
	protected void handleError(Context context, Exception exception) {
		// The dialog is closed on failure too, so it does not stay on screen after an error.
		dismissDialog();
		mTaskListener.onTaskError(context, mTaskId, exception);
	}

	protected void showDialog() {
		// This null check, and the one in dismissDialog, make both methods do nothing when no
		// dialog was created.
		if (mDialogManager != null) {
			mDialogManager.showDialog();
		}
	}

	protected void dismissDialog() {
		if (mDialogManager != null) {
			mDialogManager.dismissDialog();

		}
	}

}
