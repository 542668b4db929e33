/*
 * Runs MyService under Robolectric with the counters taken from system properties, and advances
 * simulated time one second per pass until the service stops itself. Each pass collects every
 * notification currently posted and prints only the ones not seen before, so the output reads as a
 * timeline. If the service never stops itself, the loop never ends.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Stands in for the game's app, which is not here: it stores the two counters, starts the service,
// moves the clock a second at a time (asking the service to stop before second -Dstop, if given)
// and prints each notification as it is posted. No test: the README tells how to run it.
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so both counters are stored before the service is built on
		// the next line.
		app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit()
			.putInt("TimeInMilis", Integer.getInteger("energy", 2500))
			.putInt("ReminderCallDuration", Integer.getInteger("reminder", 4)).commit();
		MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<Notification> shown = new HashSet<>();
		// The default stop of 0 never matches, because second is incremented to 1 before the first
		// comparison, so no stop request is made.
		int second = 0, stop = Integer.getInteger("stop", 0);
		while (!shadowOf(service).isStoppedBySelf()) {
			if (++second == stop)
				MyService.StopService = true;
			// Runs every main-looper task that falls due within one more second of simulated time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// getAllNotifications returns the same notifications on every pass, so the set keeps
			// each one from being printed again.
			for (Notification n : shadowOf(nm).getAllNotifications())
				if (shown.add(n))
					System.out.println("second " + second + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// second includes the tick during which the service stopped.
		System.out.println("service stopped itself after second " + second);
	}
}
