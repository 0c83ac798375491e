/*
 * Posts status-bar notifications through the system NotificationManager under a caller-chosen
 * integer id, and cancels them by id or all at once. The two alert overloads build an
 * auto-cancelling notification with sound, vibration and a blue light. One has no tap action and
 * the other fires the caller's PendingIntent. The third overload builds a notification that the
 * clear-all action cannot remove, and tapping it reopens an activity chosen from the current one.
 * Posting again under an id replaces whatever is already shown under that id.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.FindCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.MoreActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.RentCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.CrossRiderUnionActivity;

public class NotificationUtil {

	/**
	 * Ids passed as nid. Each kind of notification has its own slot, so posting one kind does not
	 * replace another.
	 */
	public static final int NOTIFICATION_STATION_ID = 0;// 紧急站点
	public static final int NOTIFICATION_CARDS_ID = 1;// 卡点
	public static final int NOTIFICATION_ACTIIVITY_ID = 2;// 活动


	/***
	 * 显示一个Notification
	 * @param context
	 * @param nid
	 * @param title
	 * @param msg
	 */
	public static void showNotification(Context context, int nid, String title,
			String msg) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The message doubles as the ticker text, and the notification is timestamped with the
		// current time.
		Notification notification = new Notification(R.drawable.ic_launcher,
				msg, System.currentTimeMillis());
		// Plain assignment, so auto-cancel is the only flag set, and the notification disappears
		// once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		// The light is asked to stay on for 5000 ms per flash.
		notification.ledOnMS = 5000; // 闪光时间
		// With a null content intent, tapping the notification launches nothing.
		notification.setLatestEventInfo(context, title, msg, null);
		notificationManager.notify(nid, notification);
	}

	// 自定义跳转Intent
	public static void showNotification(Context context, int nid, String title,
			String msg, PendingIntent pintent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				msg, System.currentTimeMillis());
		
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间
		// The caller's PendingIntent fires on tap, and then auto-cancel dismisses the
		// notification.
		notification.setLatestEventInfo(context, title, msg, pintent);
		notificationManager.notify(nid, notification);
	}

	/***
	 * 清除一个Notification
	 * 
	 * @param context
	 * @param nid
	 */
	public static void clearNotification(Context context, int nid) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(nid);
	}

	public static void clearAllNotification(Context context){
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Removes every notification this application has posted, whatever its id.
		notificationManager.cancelAll();
	}

	/**
	 * Shows a notification that stays put, using the app name as title and a fixed message;
	 * tapping it brings back the user's screen. It carries no sound or auto-cancel, so only
	 * clearNotification with the same id removes it.
	 */
	public static void showNotification(Context context, int id,
			Activity curractivity) {
		System.out.println("当前Activity：" + curractivity.getLocalClassName());
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getResources().getString(R.string.app_name);
		String msg = context.getResources().getString(R.string.notionmessage);
		Notification notification = new Notification(R.drawable.ic_launcher,
				title, System.currentTimeMillis());
		// ORed in, so the user's clear-all leaves this notification in place.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// MAIN plus LAUNCHER mirrors a start from the home screen.
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Exact class comparison, so subclasses of these four activities fall to the else branch;
		// the listed ones reopen CrossRiderUnionActivity instead of themselves.
		if (curractivity.getClass() == CrossCarActivity.class
				|| curractivity.getClass() == RentCarActivity.class
				|| curractivity.getClass() == MoreActivity.class
				|| curractivity.getClass() == FindCarActivity.class) {
			appIntent.setComponent(new ComponentName(context,
					CrossRiderUnionActivity.class));
		} else {
			// Rebuilds the class name from package plus local name, e.g. package "a.b" and local
			// name "ui.X" give "a.b.ui.X".
			appIntent.setComponent(new ComponentName(curractivity.getPackageName(),
					curractivity.getPackageName() + "."
							+ curractivity.getLocalClassName()));

		}
		// NEW_TASK lets a Context that is not an activity start it; RESET_TASK_IF_NEEDED lets a
		// matching existing task be reused.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Fixed request code 1 with FLAG_UPDATE_CURRENT, so a matching existing PendingIntent gets
		// updated rather than a second one being created.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, msg, contentIntent);
		notificationManager.notify(id, notification);
	}

}
