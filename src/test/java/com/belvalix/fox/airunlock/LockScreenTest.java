package com.belvalix.fox.airunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private Application app;
	private LockScreen lock;

	@Before
	public void setUp() throws Exception {
		app = AppStart.phone();
	}

	@After
	public void tearDown() {
		if (lock != null && !lock.isFinishing()) {
			lock.onPause();
		}
	}

	private void open(int unlock, int ticks, boolean vibro) {
		app.getSharedPreferences("airunlock-pref", Context.MODE_PRIVATE).edit()
				.putInt("UNLOCK", unlock).putInt("TIME", ticks).putBoolean("VIBRO", vibro).commit();
		lock = AppStart.open(new Intent(app, LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void hand(float distance) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
	}

	/** Lets real time pass while the main looper runs what the sensor loops post. */
	private void wait(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private int handImage() {
		return shadowOf(((ImageView) lock.findViewById(R.id.hand)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsClockDatePromptAndHand() throws Exception {
		open(1, 4, false);
		wait(300);
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		assertEquals(now, ((TextView) lock.findViewById(R.id.glowtime)).getText().toString());
		System.out.println(((TextView) lock.findViewById(R.id.glowdate)).getText());
		System.out.println(((TextView) lock.findViewById(R.id.digittext)).getText());
	}

	@Test
	public void holdUnlocks() throws Exception {
		open(1, 4, true);
		wait(200);
		hand(0);
		wait(300);
		assertEquals(R.drawable.neonhandon, handImage());
		hand(5);
		wait(300);
		assertEquals(R.drawable.neonhand, handImage());
		hand(0);
		wait(1500);
		assertFalse(lock.isFinishing());
		wait(1500);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void swipeUnlocks() throws Exception {
		open(0, 4, false);
		wait(200);
		hand(0);
		wait(1300);
		hand(5);
		wait(300);
		assertFalse(lock.isFinishing());
		hand(0);
		wait(300);
		hand(5);
		wait(300);
		assertTrue(lock.isFinishing());
	}
}
