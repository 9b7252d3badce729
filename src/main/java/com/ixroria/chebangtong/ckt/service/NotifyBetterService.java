/*
 * Polls the server for alarm messages and turns each returned alarm into a system notification.
 * onCreate schedules mTask on a Handler ten seconds later. Each run starts an EBetterAsyncTask
 * with MyTask as its listener and reschedules itself a minute later. MyTask gets the response in
 * onTask through httpData and hands a non-null result to doTask, which checks errCode and calls
 * setNotify once per alarm entry. notifyId is the only state kept across runs, so notifications
 * keep distinct ids for the life of the service. onDestroy removes the pending runnable, which
 * ends the polling.
 */
package com.ixroria.chebangtong.ckt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.http.EBetterHttpClient;
import com.ixroria.chebangtong.base.task.AsyncTaskListener;
import com.ixroria.chebangtong.base.task.EBetterAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.Alarm;
import com.ixroria.chebangtong.ckt.model.AlarmInfo;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyBetterService extends Service {
    /**
     * Created while the service is constructed, which happens on the main thread, so mTask runs
     * there.
     */
    private Handler taskHandler = new Handler();
    public static final boolean flag = true;
    /**
     * Incremented after every posted notification, so a later alarm does not replace an earlier
     * one.
     */
    private int notifyId = 0;
    private static final String TITLE = "车帮通提示";

    public class MyTask implements  AsyncTaskListener{
		
			@Override
			public void onBeforeTask(Context context, int taskId) {
				
			}

			@Override
			public Object onTask(Context context, int taskId, Object... object)	throws Exception {
				// Returns the raw response text, or null when the post threw.
				return httpData();
			}

			@Override
			public void onAfterTask(Context context, int taskId, Object ret) {
				// A null response from a failed post is skipped, so no parsing is attempted.
				if (ret != null) {
					doTask(ret.toString());
				}
			}

			@Override
			public void onTaskError(Context context, int taskId, Exception exception) {
				
			}

			@Override
			public void onAfterTaskError(Context context, int taskId, Exception exception) {
				
			}

			@Override
			public void noNetworkError(Context context, int taskId) {
				
			}
		}

    /**
     *
     * 函数名称 : doTask
     * 功能描述 : 执行与服务器消息
     */
    private void doTask(String data){
    	Log.d("service notify data", data);
    	if(data!=null&&!data.equals("")){
    		// errCode is read from an untyped map first, so the typed MessageRespon parse only
    		// happens for successful replies.
    		int errCode=Integer.valueOf(JSONUtil.fromJson(data, new TypeToken<Map<String, Object>>(){}).get("errCode").toString());
    		if(errCode==0){
    			MessageRespon<Alarm> rm=JSONUtil.fromJson(data, new TypeToken<MessageRespon<Alarm>>(){});
    			Alarm alarm=rm.getInfo();
    			// Only a positive count leads to the list being walked; zero or a negative count
    			// posts nothing.
    			int count=Integer.valueOf(alarm.getCount());
    			if (count>0) {
    				List<AlarmInfo> list=alarm.getLists();
    				for (AlarmInfo ai : list) {
						// Each alarm becomes one notification, with its datetime shown as the
						// title line and its content as the body.
						setNotify(ai.getDatetime(),ai.getContent());
					}
				}
    		}
    	}
    }

    /**
     *
     * 函数名称 : setNotify
     * 功能描述 : 设置消息及内容
     */
    private void setNotify(String title,String content){
		NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification=new Notification(R.drawable.notificationicon_small, TITLE, System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped; the lights and default sound
		// draw attention, with the LED set blue and on for 5000 ms.
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.ledARGB= Color.BLUE;
		notification.ledOnMS=5000;
		// A custom layout replaces the standard view, so the title and content are drawn by the
		// text views in notify_content.
		RemoteViews rv=new RemoteViews(getPackageName(), R.layout.notify_content);
		rv.setImageViewResource(R.id.iv_icon, R.drawable.notificationicon_big);
		rv.setTextViewText(R.id.tv_content, content);
		rv.setTextViewText(R.id.tv_title, title);
		notification.contentView=rv;
		PendingIntent contentItent=PendingIntent.getActivity(this, 0, new Intent(), 0);
		notification.contentIntent=contentItent;
		nm.notify(notifyId, notification);
		notifyId++;
    }

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {

            EBetterAsyncTask mt = new EBetterAsyncTask(getApplicationContext(), new MyTask(), -1);
            mt.execute("");
            // Rescheduling from inside run keeps the poll going every 60 seconds until onDestroy
            // removes the callback.
            taskHandler.postDelayed(mTask, 60 * 1000);
        }
    };
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
    @Override
    public void onCreate() {

        // The first poll happens 10 seconds after creation; mTask chains the later ones itself.
        taskHandler.postDelayed(mTask, 10 * 1000);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Without this, the chained runnable would keep posting after the service is gone.
        taskHandler.removeCallbacks(mTask);

        super.onDestroy();
    }

    private String httpData() {

        EBetterHttpClient httpClient = new EBetterHttpClient();
        String url = Application.severUrl;
        HttpParam hp = new HttpParam();
        Log.d("sid:", HttpParam.sid);
        // The m and a values select the server call; any exception is printed and turns into a
        // null return.
        hp.setM("home");
        hp.setA("alalater");
        HashMap<String, Object> pMap = hp.getParamsMap();
        String s = null;
        try {
            s = httpClient.post(url, pMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


}
