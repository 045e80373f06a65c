/*
 * Drives LockScreen through its preferences and proximity readings and checks the clock, the
 * prompt, unlock timing, vibration, the handoff to Dismisser and the alias state. Each test writes
 * UNLOCK (1 for hold, 0 for swipe), TIME and VIBRO before opening the screen. It then feeds sensor
 * events with hand() and lets time pass with pass(), which advances real time and the main
 * looper's clock together.
 */
package com.belvalix.fox.airunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1: Sunday, value 1, gives R.string.dom at index 0, and
	 * Saturday, value 7, gives R.string.sab.
	 */
	private static final int[] WEEKDAYS = {R.string.dom, R.string.lun, R.string.mar, R.string.mer,
			R.string.gio, R.string.ven, R.string.sab};
	private Application app;
	private LockScreen lock;

	@Before
	public void setUp() throws Exception {
		app = AppStart.phone();
	}

	@After
	public void tearDown() {
		// A screen that finished after an unlock is skipped; one still showing is paused, so it no
		// longer unlocks on swipes from later tests.
		if (lock != null && !lock.isFinishing()) {
			lock.onPause();
		}
	}

	/** Opens the lock screen as WakeUpService starts it. */
	private void open(int unlock, int ticks, boolean vibro) {
		// commit writes synchronously, so the values are in place before the lock screen opens.
		app.getSharedPreferences("airunlock-pref", Context.MODE_PRIVATE).edit()
				.putInt("UNLOCK", unlock).putInt("TIME", ticks).putBoolean("VIBRO", vibro).commit();
		lock = AppStart.lockScreen();
	}

	/** A proximity reading, delivered to the registered listeners as the device does. */
	private void hand(float distance) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// The event goes to every registered listener, so the screen must already be open and
		// listening for the reading to count.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
	}

	/** Lets real time pass while the main looper runs what is due, its clock kept alongside. */
	private void pass(int millis) throws InterruptedException {
		long start = System.currentTimeMillis();
		long kept = 0;
		while (kept < millis) {
			// Each step sleeps about 20 ms of real time and then advances the looper by exactly
			// the time elapsed since the previous step; for example, a 23 ms sleep gives
			// idleFor(23 ms). The total can overshoot millis by one step.
			Thread.sleep(20);
			long now = System.currentTimeMillis() - start;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - kept));
			kept = now;
		}
	}

	/** A quick wave: covered for 200 ms, then uncovered, with 300 ms for the loop to see it. */
	private void swipe() throws InterruptedException {
		hand(0);
		pass(200);
		hand(5);
		pass(300);
	}

	/**
	 * Reads which drawable resource the hand image was made from, to tell R.drawable.neonhand from
	 * R.drawable.neonhandon.
	 */
	private int handImage() {
		return shadowOf(((ImageView) lock.findViewById(R.id.hand)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) lock.findViewById(id)).getText().toString();
	}

	private int aliasState() {
		return app.getPackageManager().getComponentEnabledSetting(
				new ComponentName(app, "com.belvalix.fox.airunlock.LockScreenAlias"));
	}

	@Test
	public void showsClockDatePromptAndHand() throws Exception {
		open(1, 4, false);
		// Four seconds of looper time let the screen's delayed updates run before the clock and
		// the date are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(R.id.glowtime));
		String weekday = app.getString(WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		assertEquals(weekday + "  " + new SimpleDateFormat("dd/MM/yy").format(new Date()), text(R.id.glowdate));
		assertEquals(app.getString(R.string.put_hand), text(R.id.digittext));
		assertEquals(R.drawable.neonhand, handImage());
		lock.onPause();

		open(0, 4, false);
		// In swipe mode, before any time passes, the prompt is the first letter of
		// R.string.swipe_on followed by "_".
		assertEquals(app.getString(R.string.swipe_on).substring(0, 1) + "_", text(R.id.digittext));

		// Detaching the clock, clearing ora and then running 16 s checks that a clock no longer in
		// the window is left alone.
		GlowTextView clock = (GlowTextView) lock.findViewById(R.id.glowtime);
		((ViewGroup) clock.getParent()).removeView(clock);
		clock.ora = "";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("", clock.ora);
	}

	@Test
	public void holdingHandForTimeTicksUnlocks() throws Exception {
		// TIME counts half seconds, as MainUnlockTest's seek bar shows (TIME 6 for 3 s), so TIME 4
		// needs about 2 s of unbroken cover.
		open(1, 4, false);
		hand(0);
		pass(300);
		assertEquals(R.drawable.neonhandon, handImage());
		// The 1.2 s of cover before uncovering must not count: the next 1.5 s of cover still
		// leaves the screen open, and the unlock comes only within the 1.1 s after that.
		pass(900);
		hand(5);
		pass(800);
		assertEquals(R.drawable.neonhand, handImage());
		hand(0);
		pass(1500);
		assertFalse(lock.isFinishing());
		pass(1100);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void swipeWithinASecondUnlocksSlowerDoesNot() throws Exception {
		// A cover held for 1.3 s and then released does not unlock, while the 200 ms cover of
		// swipe() does.
		open(0, 4, false);
		hand(0);
		pass(1300);
		hand(5);
		pass(300);
		assertFalse(lock.isFinishing());
		swipe();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void unlockVibratesStartsDismisserWhichCountsDownAndFinishes() throws Exception {
		open(0, 4, true);
		swipe();
		// With VIBRO true the unlock vibrates for 300 ms.
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(lock.isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, Dismisser.class), started.getComponent());
		// The unlock starts exactly one activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The Counter starts its 3 s countdown when it is built, so the wait is timed from here.
		long built = System.currentTimeMillis();
		Dismisser dismisser = Robolectric.buildActivity(Dismisser.class, started).setup().get();
		// The Counter is the first child of android.R.id.content, the root of the Dismisser's
		// layout.
		Counter counter = (Counter) ((ViewGroup) dismisser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, counter.count);
		// Waits until 2.5 s after the Counter was built, subtracting the time already spent, so
		// its 3 s countdown has not ended yet; the next 1 s passes its end.
		pass(2500 - (int) (System.currentTimeMillis() - built));
		assertFalse(dismisser.isFinishing());
		pass(1000);
		assertTrue(dismisser.isFinishing());
	}

	@Test
	public void backIsSwallowedAndAliasFollowsLifecycle() throws Exception {
		open(0, 4, false);
		// The alias is enabled while the screen shows and disabled by onPause, after which swipes
		// no longer unlock.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState());
		// Back must not close the lock screen.
		lock.onBackPressed();
		assertFalse(lock.isFinishing());

		lock.onPause();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState());
		swipe();
		assertFalse(lock.isFinishing());
	}
}
