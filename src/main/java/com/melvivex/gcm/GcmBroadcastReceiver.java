package com.melvivex.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Date;

/**
 * Shows a notification for each broadcast it gets, then passes the same intent on to
 * GcmMessageHandler.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),GcmMessageHandler.class.getName());
		mContext = context;
		Bundle extras = intent.getExtras();
		sendNotification(extras);
		 // setComponent changes the incoming intent itself so that it targets GcmMessageHandler.
		 // startWakefulService keeps a wake lock held while that service runs.
		 startWakefulService(context, (intent.setComponent(comp)));
	        setResultCode(Activity.RESULT_OK);
	}
	private void sendNotification(Bundle bData) {
		// 예제니까 MainActivity로 가도록 했다
		Intent intent = new Intent(mContext, MainActivity.class);
		// Push로 받은 데이터들을 바로 실행된 Activity로 넘겨준다.
		intent.putExtras(bData);
		// 기존 Activity들을 stack에서 모두 제거하고 넘어간다. 넘어간 해당 Activity를 Root Activity로 만든다. 이렇게 해야 Activity 쌓일 때마다 새로 생성되는 것을 방지할 수 있다.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		long idl = new Date().getTime();
		String idstr = String.valueOf(idl); //something like 9223372036854775807
		// The id is the last five digits of the current millisecond time. For example,
		// 1700000012345 gives "12345", which becomes 12345. The id is always in the range 0 to
		// 99999 and repeats every 100 seconds.
		String last5Str = idstr.substring(idstr.length() -5);//so take the last 5 digits
		int notificationId = Integer.valueOf(last5Str);
		//  Create a pending intent for the UI requesting the specified activity
		
		Log.i("Unity","Android Notification Unique Id::::"+notificationId);
		// 이 notificationID가 같으면 event가 발생할 때 마다 해당 Activity가 생성되서 Stack Up이 되기 때문에 단 한번만생성될수 있도록 고유한 ID 생성해서 넣자.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

		String packageName = mContext.getApplicationContext().getPackageName();
		
		try {
            mContext.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The icons are looked up by name, so these drawables must exist in the app package.
		int statusbar_icon = mContext.getResources().getIdentifier("statusbar_icon", "drawable", mContext.getPackageName());
		int notification_icon = mContext.getResources().getIdentifier("notification_icon", "drawable", mContext.getPackageName());

		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		//Sound File Load 
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)

		        .setSmallIcon(statusbar_icon)
				.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), notification_icon))
				.setContentTitle(bData.getString("title"))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(bData.getString("message")))
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentText(bData.getString("message"));
		     
		mBuilder.setContentIntent(pendingIntent);
		// Posting with an id already on screen replaces that notification.
		mNotificationManager.notify(notificationId, mBuilder.build()); //최상단 상태바에 알림 표시
	}
}
