package com.melvivex.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ScheduleTypeNotifications extends Service {
	 private static String TAG= "MyService";
	 /**
	  * 5000 ms, which is 5 seconds. It is used for the repeating alarm and the handler period.
	  */
	 private final int runTime = 1000 * 5;
	 private Handler handler;
	 private Runnable runnable;
	 AlarmManager am;
	 /** The extras of the start that asked for the alarm, "delayTime" among them. */
	 private Bundle startExtras;
	
	@Override
    public void onCreate() {
        super.onCreate();
        am = (AlarmManager) getSystemService(ALARM_SERVICE);  
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // Re-posts itself every 5 seconds until onDestroy removes it.
                handler.postDelayed(runnable, runTime);
                
            }
        };
        handler.post(runnable);
    }

    public void setOneTimeAlarm() {
        /* 브로드케스트 리시버를 실행하는 인텐트 생성*/
        Intent intent = new Intent(ScheduleTypeNotifications.this, GcmBroadcastReceiver.class);
        // The broadcast carries the start's extras, as a push carries its own.
        intent.putExtras(startExtras);
        /* 실행될 인테트를 지정한다. */
        PendingIntent sender = PendingIntent.getBroadcast(ScheduleTypeNotifications.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        /* 특정시간(타임)후에 알람이 발생하도록 설정함*/      
        am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+Long.parseLong(startExtras.getString("delayTime")), sender); // RTC_WAKEUP  : 이거 알람 AlarmClock 깨우을 의미
    }
    public void setRepeatingAlarm() { 
        /* 브로드케스트 리시버를 실행하는 인텐트 생성*/
        Intent intent = new Intent(ScheduleTypeNotifications.this, GcmBroadcastReceiver.class);
        /* 실행될 인테트를 지정한다. */
        PendingIntent sender = PendingIntent.getBroadcast(ScheduleTypeNotifications.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Fires right away, then every 5 seconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),runTime,sender);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fires GcmBroadcastReceiver once, delayTime ms from now. The system recreates the
        // service after killing it with no intent, and that schedules nothing.
        if (intent != null) {
            startExtras = intent.getExtras();
            setOneTimeAlarm();
        }
        return START_STICKY;
    }
    @Override
    public void onStart(Intent intent, int startId) { 
        super.onStart(intent, startId);
        Log.i(TAG, "onStart");
    }
}
