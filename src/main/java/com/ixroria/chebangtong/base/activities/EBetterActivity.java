/*
 * Base screen that subclasses extend by supplying a layout id. onCreate inflates that layout,
 * registers the activity in ActivityStackControlUtil (it is removed again in onDestroy) and picks
 * up the process-wide HTTP client and a preferences helper. It also implements AsyncTaskListener:
 * the task hooks do nothing by default, and the error hooks turn network failures into long
 * toasts. Typed findViewById shortcuts and preference read and write wrappers round it out.
 */
package com.ixroria.chebangtong.base.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.EBaseApplication;
import com.ixroria.chebangtong.base.http.EBetterHttpClient;
import com.ixroria.chebangtong.base.task.AsyncTaskListener;
import com.ixroria.chebangtong.base.utils.ActivityStackControlUtil;
import com.ixroria.chebangtong.base.utils.SharePreferenceUtil;
import com.github.droidfu.activities.BetterDefaultActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 公共Activity
 */
public abstract class EBetterActivity extends BetterDefaultActivity implements AsyncTaskListener
{
	/** 关闭对话框 */
	public static final int DIALOG_GONE = -1;
	
	/**
	 * Created in onCreate, so the preference wrappers below must not be called before onCreate has
	 * run.
	 */
	protected SharePreferenceUtil sharePreferenceUtil;
	
	/** 应用中共享的httpClient */
	protected EBetterHttpClient httpClient;
	
	/**
	 * @see com.github.droidfu.activities.BetterDefaultActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// setLayout runs inside super.onCreate when a subclass calls it, so it must return a valid
		// layout id without relying on fields the subclass sets later. The find*ById helpers only
		// return views after this line.
		setContentView(setLayout());
		// Paired with the remove in onDestroy, so every activity added here is taken out when it
		// is destroyed.
		ActivityStackControlUtil.add(this);
		// Every activity gets the same instance. It is null if EBaseApplication.onCreate has not
		// set it.
		httpClient = EBaseApplication.getHttpClient();
		sharePreferenceUtil = new SharePreferenceUtil(this);
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	
	/**
	 * 设置显示的界面布局
	 * 
	 * @return
	 */
	public abstract int setLayout();

	@Override
	public void onBeforeTask(Context context, int taskId)
	{
		
	}

	/**
	 * Default does no work and returns null. Subclasses override it and pick the work by taskId.
	 */
	@Override
	public Object onTask(Context context, int taskId, Object... object) throws Exception
	{
		return null;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret)
	{
		
	}

	/**
	 * Only ConnectException and SocketTimeoutException produce a toast here. Any other exception
	 * type is ignored unless a subclass overrides this method.
	 */
	@Override
	public void onTaskError(Context context, int taskId, Exception exception)
	{
		if (exception instanceof ConnectException)
		{
			showToasMsg(R.string.host_connect_error);
		}
		else if (exception instanceof SocketTimeoutException)
		{
			showToasMsg(R.string.time_out);
		}
	}

	/**
	 * Shows the same generic system-error toast whatever the exception type is.
	 */
	@Override
	public void onAfterTaskError(Context context, int taskId, Exception exception)
	{
		showToasMsg(R.string.sys_error);
	}

	@Override
	public void noNetworkError(Context context, int taskId)
	{
		// Called instead of running the task when there is no network, so only this toast appears.
		showToasMsg(R.string.no_network);
	}

	/**
	 * 提示内容, 字符串从资源中获得
	 * 
	 * @param strid
	 */
	public void showToasMsg(int strid)
	{
		// getString throws Resources.NotFoundException if strid is not a string resource id.
		CharSequence msg = getString(strid);
		this.showToasMsg(msg);
	}

	/**
	 * 提示内容
	 * 
	 * @param msg
	 */
	public void showToasMsg(CharSequence msg)
	{
		// Toast.makeText needs a thread with a Looper, so call this from the UI thread, not from
		// onTask.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 根据id获取Button控件
	 * @param id
	 * @return
	 */
	protected Button findButtonById(int id)
	{
		// Each find*ById helper casts without checking: a view of another type throws
		// ClassCastException, and an id not in the layout yields null.
		return (Button)this.findViewById(id);
	}

	/**
	 * 根据id获取ListView控件
	 * @param id
	 * @return
	 */
	protected ListView findListViewById(int id)
	{
		return (ListView)this.findViewById(id);
	}

	/**
	 * 根据id获取ImageView控件
	 * @param id
	 * @return
	 */
	protected ImageView findImageViewById(int id)
	{
		return (ImageView)this.findViewById(id);
	}

	/**
	 * 根据id获取SurfaceView控件
	 * @param id
	 * @return
	 */
	protected SurfaceView findSurfaceViewById(int id)
	{
		return (SurfaceView)this.findViewById(id);
	}

	/**
	 * 根据id获取ProgressBar控件
	 * @param id
	 * @return
	 */
	protected ProgressBar findProgressBarById(int id)
	{
		return (ProgressBar)this.findViewById(id);
	}

	/**
	 * 根据id获取TextView控件
	 * @param id
	 * @return
	 */
	protected TextView findTextViewById(int id)
	{
		return (TextView)this.findViewById(id);
	}

	/**
	 * 根据id获取EditText控件
	 * @param id
	 * @return
	 */
	protected EditText findEditTextById(int id)
	{
		return (EditText)this.findViewById(id);
	}

	/**
	 * 根据id获取LinearLayout控件
	 * @param id
	 * @return
	 */
	protected LinearLayout findLinearLayoutById(int id)
	{
		return (LinearLayout)this.findViewById(id);
	}

	/**
	 * 根据id获取RelativeLayout控件
	 * @param id
	 * @return
	 */
	protected RelativeLayout findRelativeLayoutById(int id)
	{
		return (RelativeLayout)this.findViewById(id);
	}

	/**
	 * 根据id获取Spinner控件
	 * @param id
	 * @return
	 */
	protected Spinner findSpinnerById(int id)
	{
		return (Spinner)this.findViewById(id);
	}

	/**
	 * 根据id获取ImageButton控件
	 * @param id
	 * @return
	 */
	protected ImageButton findImageButtonById(int id)
	{
		return (ImageButton)this.findViewById(id);
	}

	/**
	 * 读取String配置文件
	 * 
	 * @param key
	 * @param deVal
	 * @return
	 */
	public String getStringSharedPreference(String key, String deVal)
	{
		// Reads through the helper created in onCreate, with deVal passed on as the fallback
		// value.
		return sharePreferenceUtil.loadStringSharedPreference(key, deVal);
	}
	
	/**
	 * 保存SharePreference配置文件
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveSharedPreferences(String key, String value)
	{
		// Each saveSharedPreferences overload only picks the matching SharePreferenceUtil overload
		// and returns its boolean result unchanged.
		return sharePreferenceUtil.saveSharedPreferences(key, value);
	}
	
	/**
	 * 保存SharePreference配置文件
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveSharedPreferences(String key, int value)
	{
		return sharePreferenceUtil.saveSharedPreferences(key, value);
	}
	
	/**
	 * 保存SharePreference配置文件
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveSharedPreferences(String key, float value)
	{
		return sharePreferenceUtil.saveSharedPreferences(key, value);
	}
	
	/**
	 * 保存SharePreference配置文件
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveSharedPreferences(String key, Long value)
	{
		return sharePreferenceUtil.saveSharedPreferences(key, value);
	}
	
	/**
	 * 保存SharePreference配置文件
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean saveSharedPreferences(String key, Boolean value)
	{
		return sharePreferenceUtil.saveSharedPreferences(key, value);
	}
}
