/*
 * Turns an incoming pump message into a status-bar notification. setNotificationAlarmsec first
 * refreshes whichever pump-detail, pump-list and schedule screens have registered through the
 * Notification_ methods, then logs the message in DataHelper. It then builds the notification into
 * the static builder and passes it to sendNotification, unless the message repeats the last text
 * within the same minute. sendNotification reads that builder, so the builder must be built before
 * it runs.
 */
package com.melsatra.smartkheti.starter.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.activity.PumpDetailActivity;
import com.melsatra.smartkheti.starter.activity.PumpList;
import com.melsatra.smartkheti.starter.activity.ScheduleActivity;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Notification_Create {



	private static NotificationCompat.Builder notificationBuilder;

	private static String last_msg = "";
	private static String last_time = "";
	private static String last_mobile = "";

	private static NotificationManager notificationManager = null;
	private static int currentNotificationID = 0;


	/**
	 * Screens registered by the Notification_ methods. Each stays set until it is replaced, and
	 * any that are null are skipped.
	 */
	static PumpDetailActivity pumpDetailActivity;
	static PumpList pumpList;

	static ScheduleActivity schedule;


    public void Notification_pd(PumpDetailActivity act) {
		MyLog.e("constructor","Enter in notification constructor pumpDetailActivity");

		pumpDetailActivity = act;

	}

	public void Notification_pl(PumpList pumpListActivity) {
		MyLog.e("constructor","Enter in notification constructor pumpList1");

		pumpList= pumpListActivity;

	}

	public void Notification_Schle(ScheduleActivity scheduleActivity) {
		MyLog.e("constructor","Enter in notification constructor schedule1");

		schedule= scheduleActivity;


	}


	public static void setNotificationAlarmsec(Context context, String title, String msg, String mobileNumber) {


		// Refresh failures are caught and printed, so the message is still stored and shown.
		try {
			if(pumpDetailActivity!=null){
				pumpDetailActivity.showPumpStatus();
			}
			if(pumpList!=null){
				pumpList.callfromNotification();
			}
			if(schedule!=null){
				schedule.refreshSchedule();
			}


		}catch (Exception e){
			e.printStackTrace();
		}

		MyLog.e("Enter in notification",msg);


		DataHelper dataHelper=new DataHelper(context);
		// The message is stored on every call, including duplicates that the check below keeps
		// from being shown.
		dataHelper.insertNotification(msg,getCurrentDateTime(),mobileNumber);


		// Asterisks are removed before display and before the duplicate check, so "*Pump ON*" and
		// "Pump ON" count as the same text.
		String text = msg.replace("*", "");

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setSmallIcon(R.drawable.ic_app_logo)
				.setTicker(context.getString(R.string.msg_from_smartkheti))
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(text))
				.setContentText(text);

		// The notification is shown unless the cleaned text equals the last one, ignoring case,
		// and has the same minute stamp.
		if (!last_msg.equalsIgnoreCase(text) || (last_msg.equalsIgnoreCase(text) && !last_time.equalsIgnoreCase(getCurrentDateTime()))) {

			sendNotification(context, text,getCurrentDateTime(),mobileNumber);

		}


	}



	private static void sendNotification(Context c, String msg, String time,String mobile) {

		last_msg = msg;
		last_time = time;
		last_mobile = mobile;

		Intent notificationIntent = new Intent(c, PumpList.class);


		// Tapping the notification opens PumpList. Request code 0 with FLAG_UPDATE_CURRENT makes
		// every notification share one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(c,0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(contentIntent);
		Notification notification = notificationBuilder.build();
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;


		// A new id for each post makes notifications stack instead of replacing one another; when
		// the counter reaches Integer.MAX_VALUE - 1, that post uses id 0.
		currentNotificationID++;
		int notificationId = currentNotificationID;

		if (notificationId == Integer.MAX_VALUE - 1)
			notificationId = 0;

		notificationManager.notify(notificationId, notification);
	}




	public static String getCurrentDateTime() {
		Calendar c = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm a");
		return sdf.format(c.getTime());

	}




}
