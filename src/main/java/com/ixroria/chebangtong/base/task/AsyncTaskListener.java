package com.ixroria.chebangtong.base.task;

import android.content.Context;

/**
 * Callbacks for EBetterAsyncTask. Every call carries the taskId, so one listener can serve several
 * tasks.
 */
public interface AsyncTaskListener {

	/**
	 * 任务执行前
	 * 
	 * @param taskId
	 */
	void onBeforeTask(Context context, int taskId);

	/**
	 * 任务处理逻辑
	 * 
	 * @param taskId
	 * @param params
	 * @throws Exception
	 */
	Object onTask(Context context, int taskId, Object... params)
			throws Exception;

	/**
	 * 任务处理完毕
	 * 
	 * @param object
	 * @param taskId
	 */
	void onAfterTask(Context context, int taskId, Object object);

	/**
	 * onAfterTask 中的异常处理
	 * 
	 * @param ex
	 */
	void onAfterTaskError(Context context, int taskId, Exception ex);

	/**
	 * 任务执行异常
	 * 
	 * @param taskId
	 * @param ex
	 */
	void onTaskError(Context context, int taskId, Exception ex);

	/**
	 * Called by EBetterNetAsyncTask in place of onBeforeTask when there is no connection. The task
	 * has already been cancelled by then.
	 */
	void noNetworkError(Context context, int taskId);
}
