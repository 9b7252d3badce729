/*
 * Wraps a single ProgressDialog created in the constructor, so the same dialog is shown,
 * relabelled and dismissed across calls. Message changes apply to that one instance.
 */
package com.ixroria.chebangtong.base.app;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixroria.chebangtong.R;

/**
 * 构建Dialog
 */
public class DialogManager 
{
	private Context mContext;
	private int mLoadingMsgID;
	private ProgressDialog mLoadingDialog;

	/**loading框*/
	public DialogManager(Context context)
	{
		// Passing -1 selects the default loading message.
		this(context, -1);
	}

	/**loading框*/
	public DialogManager(Context context, int msg)
	{
		mContext = context;
		mLoadingMsgID = msg;
		mLoadingDialog = new ProgressDialog(context);
		// Any negative id falls back to R.string.progress_dialog_message. For example, new
		// DialogManager(ctx) passes -1, so the default text is shown.
		mLoadingDialog.setMessage(context.getString(mLoadingMsgID < 0 ? R.string.progress_dialog_message : msg));
	}
	
	/**
	 * 设置loading的提示内容
	 * 
	 * @param msgString
	 */
	public void setLoadingMsg(int msgString)
	{
		// msgString must be a string resource id, because getString resolves it right away.
		mLoadingDialog.setMessage(mContext.getString(msgString));
	}
	
	/**
	 * 设置loading的提示内容
	 * 
	 * @param msgString
	 */
	public void setLoadingMsg(CharSequence msgString)
	{
		mLoadingDialog.setMessage(msgString);
	}
	
	/**
	 * 显示loading框
	 */
	public void showDialog()
	{
		mLoadingDialog.show();
	}
	
	/**
	 * 关闭loading框
	 */
	public void dismissDialog()
	{
		mLoadingDialog.dismiss();
	}

	/**
	 * 设置loading框是否可取消
	 * 
	 * @param cancel
	 */
	public void setCancelable(boolean cancel)
	{
		mLoadingDialog.setCancelable(cancel);
	}

}
