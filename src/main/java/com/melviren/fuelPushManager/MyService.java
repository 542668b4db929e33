/*
 * Counts down two timers once per second on the main-thread Handler, starting one second after
 * onCreate, and saves both remaining values to the "TimeToNotify" preferences after each tick so
 * they survive the service being recreated. The energy timer is in milliseconds and drops by 1000
 * per tick, while the reminder timer drops by 1 per tick. Each timer posts its own notification
 * once, on the tick it goes below zero. The service stops itself once both timers are past that
 * point, or on the tick after another class sets the static StopService flag.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	/**
	 * While false, the next tick reloads both counters from preferences.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	/**
	 * Energy is in milliseconds; reminder counts ticks.
	 */
	int energyPushTimeLeft,reminderTimeLeft;
	
	public static String EnergyText; 
	public static String ReminderText; 
	public static String PackageName; 
	
	Bitmap bmp = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		// Removes any queued tick before the first one is scheduled, so only one chain of ticks
		// runs.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.	
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private final Handler mHandler = new Handler();

	Runnable mUpdateTime = new Runnable() {
		@Override
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				// Any exception ends the service without scheduling another tick.
				stopSelf();
			}
		}
	};

	void updateTime()
	{
		Log.e("", " timer started ");
		if(StopService)
		{  
			// Both saved values are zeroed, so the next start fires both notifications on its
			// first tick.
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings;
			settings =getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			isServiceActive = false;
			stopSelf();
		}
		else
		{
			// Counters are loaded only once per service instance; after that they are kept in
			// fields.
			if(!isServiceActive)
			{
				isServiceActive = true;
				SharedPreferences	settings =getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				int energyPushTime=settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = "+energyPushTime);
				int timeReminder=settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = "+timeReminder);
				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;

			}
			energyPushTimeLeft=energyPushTimeLeft - 1000;		
			Log.e("", energyPushTimeLeft+"");
			SharedPreferences	settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis",energyPushTimeLeft);
			prefEditor.commit();

			reminderTimeLeft=reminderTimeLeft -1 ;
			Log.e("", reminderTimeLeft+"");
			prefEditor.putInt("ReminderCallDuration",reminderTimeLeft);
			prefEditor.commit();

			// The window is true for exactly one tick: starting at 2500 gives 1500, 500, then -500
			// (fires), then -1500 (no longer fires).
			if(energyPushTimeLeft < 0 && energyPushTimeLeft >=-1000)
			{
				showPush("Your Energy is now Full!!", "Get your revenge with Max Energy.", 1);
			}
			// Fires only at exactly -1; a stored 0 reaches -1 on the first tick.
			if(reminderTimeLeft < 0 && reminderTimeLeft >=-1)
			{
				showPush("Come Back! You are being missed.", "Its time to take revenge from your Boss.", 2);
			}

			// Both must be past their firing tick before stopping; otherwise the loop continues.
			if(reminderTimeLeft < -1 && energyPushTimeLeft < -1000){
				Log.e("", " Stopping Service ");
				stopSelf();
			}
			else
				mHandler.postDelayed(mUpdateTime, 1000);
		}
	}

	/**
	 * id 1 is energy and 2 is reminder; it serves as both notification id and request code, so
	 * each notification replaces only its own earlier one.
	 */
	void showPush(CharSequence title, CharSequence text, final int id)
	{
		Log.e("showPush", title.toString());
		final NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		
		int myApp_icon = 0;
		
		try {
			  myApp_icon = getPackageManager().getApplicationInfo("com.gs.revenge.employee.kill.boss", 0).icon;
		  } catch (PackageManager.NameNotFoundException e) {
			  // Falls back to looking up a drawable by name when the package info is not found.
			  myApp_icon = getResources().getIdentifier("app_icon", "drawable", "com.gs.revenge.employee.kill.boss");
		      e.printStackTrace();
		  }

		final Notification notification = new Notification(myApp_icon,title,System.currentTimeMillis());
		final Intent notificationIntent = getPackageManager().getLaunchIntentForPackage("com.gs.revenge.employee.kill.boss");
		// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code.
		final PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, text, contentIntent);

		// Make this notification automatically dismissed when the user touches it -> true.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if(mNotificationManager!=null)
			mNotificationManager.notify(id, notification);
	}

	public void stopTimer() {

		try {

			// Exceptions here are swallowed.
			mHandler.removeCallbacks(mUpdateTime);

		} catch (Exception e) {

		}

	}

}
