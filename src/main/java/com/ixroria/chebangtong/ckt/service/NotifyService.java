/*
 * Polls the server for alarm messages every ten seconds and shows each returned alarm as a system
 * notification titled with TITLE. onCreate posts mTask on a Handler after ten seconds, and each
 * run starts a MyTask and posts itself again ten seconds later. MyTask does the HTTP post in
 * doInBackground through httpData and passes the text to doTask in onPostExecute, where errCode is
 * checked and setNotify is called for each alarm. notifyId is kept across runs so notifications
 * keep distinct ids. onDestroy removes the pending runnable to end polling.
 */
package com.ixroria.chebangtong.ckt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.http.EBetterHttpClient;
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

public class NotifyService extends Service {
    private Handler taskHandler = new Handler();
    public static final boolean flag = true;
    private int notifyId = 0;
    private static final String TITLE = "警报提示";

    /**
     * A standard AsyncTask: the post runs off the main thread in doInBackground, and the result is
     * handled on the main thread in onPostExecute.
     */
    public class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return httpData();
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is null when the post failed; doTask checks for that before logging.
            doTask(result);
        }
    }

    /**
     *
     * 函数名称 : doTask
     * 功能描述 : 执行与服务器消息
     */
    private void doTask(String data){
    	if(data!=null){
    	Log.d("service notify data", data);
    	if(data!=null&&!data.equals("")){
    		// errCode from an untyped map decides whether the typed MessageRespon<Alarm> parse
    		// runs at all.
    		int errCode=Integer.valueOf(JSONUtil.fromJson(data, new TypeToken<Map<String, Object>>(){}).get("errCode").toString());
    		if(errCode==0){
    			MessageRespon<Alarm> rm=JSONUtil.fromJson(data, new TypeToken<MessageRespon<Alarm>>(){});
    			Alarm alarm=rm.getInfo();
    			int count=Integer.valueOf(alarm.getCount());
    			if (count>0) {
    				List<AlarmInfo> list=alarm.getLists();
    				for (AlarmInfo ai : list) {
						// One notification per alarm entry, with the datetime as title and the
						// content as body.
						setNotify(ai.getDatetime(),ai.getContent());
					}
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
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		notification.defaults=Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;
		notification.ledARGB=Color.BLUE;
		notification.ledOnMS=5000;
		RemoteViews rv=new RemoteViews(getPackageName(), R.layout.notify_content);
		rv.setImageViewResource(R.id.iv_icon, R.drawable.notificationicon_big);
		rv.setTextViewText(R.id.tv_content, content);
		rv.setTextViewText(R.id.tv_title, title);
		notification.contentView=rv;
		PendingIntent contentItent=PendingIntent.getActivity(this, 0, new Intent(), 0);
		notification.contentIntent=contentItent;
		// Posting under notifyId and then incrementing it keeps earlier alarm notifications on
		// screen rather than replacing them.
		nm.notify(notifyId, notification);
		notifyId++;
    }

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // A new MyTask is needed on each run because an AsyncTask instance can execute only
            // once.
            MyTask mt = new MyTask();
            mt.execute("");
            // The repost keeps a ten-second cycle going until onDestroy removes it.
            taskHandler.postDelayed(mTask, 10 * 1000);
        }
    };
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onCreate() {

        taskHandler.postDelayed(mTask, 10 * 1000);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting chain; a MyTask that has already started still completes.
        taskHandler.removeCallbacks(mTask);

        super.onDestroy();
    }

    /**
     * Any exception from the post is printed and yields null, which doTask ignores.
     */
    private String httpData() {

        EBetterHttpClient httpClient = new EBetterHttpClient();
        String url = Application.severUrl;
        HttpParam hp = new HttpParam();
        Log.d("sid:", HttpParam.sid);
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
