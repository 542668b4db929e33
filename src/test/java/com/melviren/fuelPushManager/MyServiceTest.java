/*
 * Checks MyService's per-second countdown, notifications, self-stop and resume behaviour. Each
 * test stores the two counters in the TimeToNotify preferences and builds the service. It then
 * advances the main looper one simulated second per tick() and compares the stored counters and
 * the notifications posted under ids 1 and 2 with expected strings.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	MyService start(int energy, int reminder) {
		prefs().edit().putInt("TimeInMilis", energy).putInt("ReminderCallDuration", reminder).commit();
		// No start command is sent; the ticks observed come from create alone.
		return Robolectric.buildService(MyService.class).create().get();
	}

	void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// Ids and titles of the posted notifications; a repost would replace the one seen before.
	String posted(Notification[] seen) {
		String shown = "";
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id = 1; id <= 2; id++) {
			Notification n = shadowOf(nm).getNotification(id);
			// A slot stays null until a notification appears under that id; after that, assertSame
			// fails if the id holds a different object.
			if (seen[id] == null)
				seen[id] = n;
			assertSame(seen[id], n);
			if (n != null)
				shown += id + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ";";
		}
		return shown;
	}

	String counters() {
		// 99 marks a key that is missing, so "99/99" would mean neither counter was written.
		return prefs().getInt("TimeInMilis", 99) + "/" + prefs().getInt("ReminderCallDuration", 99);
	}

	@Test
	public void countsDownNotifiesOnceEachAndStopsItself() {
		MyService service = start(2500, 4);
		Notification[] seen = new Notification[3];
		// Each tick takes 1000 from the energy counter and 1 from the reminder counter: 2500 →
		// 1500 → 500 → -500.
		String[] stored = {"1500/3", "500/2", "-500/1", "-1500/0", "-2500/-1", "-3500/-2"};
		String energy = "1 Your Energy is now Full!!;", reminder = "2 Come Back! You are being missed.;";
		// Energy is expected after the third tick (-500), and the reminder after the fifth (-1).
		String[] shown = {"", "", energy, energy, energy + reminder, energy + reminder};
		for (int i = 0; i < 6; i++) {
			assertFalse(shadowOf(service).isStoppedBySelf());
			tick();
			assertEquals(stored[i], counters());
			assertEquals(shown[i], posted(seen));
		}
		// After the sixth tick the service has stopped, and a further tick leaves the counters
		// unchanged.
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertEquals("-3500/-2", counters());
	}

	@Test
	public void newInstanceResumesFromStoredCounters() {
		MyService first = start(5000, 10);
		tick();
		tick();
		first.stopTimer(); // the first instance goes away, as when its process is killed
		// Two ticks left 3000/8 stored; one more tick giving 2000/7 shows the new instance
		// continues from storage, not from 5000/10.
		Robolectric.buildService(MyService.class).create();
		tick();
		assertEquals("2000/7", counters());
	}

	@Test
	public void stopRequestClearsCountersAndEndsTicks() {
		MyService service = start(5000, 10);
		tick();
		MyService.StopService = true;
		tick();
		// The stop request stores zeros instead of the decremented 4000/9.
		assertEquals("0/0", counters());
		assertFalse(MyService.isServiceActive);
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertEquals("0/0", counters());
	}

	@Test
	public void badStoredValueStopsTheService() {
		// getInt on a String value throws ClassCastException; the test expects the service to stop
		// itself instead.
		prefs().edit().putString("TimeInMilis", "x").commit();
		MyService service = Robolectric.buildService(MyService.class).create().get();
		tick();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
