/*
 * Checks WakeUpService and BootReceiver. The service runs in the foreground and starts LockScreen
 * when the screen goes off while no call is ringing or active. When destroyed it stops listening
 * and saves IS_ON as false, and boot starts it again unless IS_ON was saved false. Broadcasts are
 * sent through the application and delivered by idling the main looper.
 */
package com.belvalix.fox.airunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceBootTest {
	private Application app;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		app = AppStart.phone();
		preferences = app.getSharedPreferences("airunlock-pref", Context.MODE_PRIVATE);
	}

	private ServiceController<WakeUpService> startService() {
		// create() followed by startCommand with flags 0 and start id 1 is what a startService
		// call produces, so onStartCommand has run when this returns.
		return Robolectric.buildService(WakeUpService.class, new Intent(app, WakeUpService.class)).create().startCommand(0, 1);
	}

	private void screenOff() {
		// sendBroadcast only queues the delivery; idling the main looper makes the receivers run
		// before the test checks.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void runsInForegroundWithNotificationOpeningSettings() {
		WakeUpService service = startService().get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.status, notification.icon);
		assertEquals(app.getText(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(app.getText(R.string.on), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Tapping the notification opens MainUnlock.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app, MainUnlock.class), tap.getComponent());
	}

	@Test
	public void screenOffShowsLockScreenUnlessACallRingsOrIsActive() {
		startService();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Both a ringing call and an off-hook call keep the lock screen from starting.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		screenOff();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screenOff();
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		screenOff();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, LockScreen.class), lock.getComponent());
		// Comparing getFlags with assertEquals requires exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, lock.getFlags());
	}

	@Test
	public void destroyUnregistersAndSavesOff() {
		preferences.edit().putBoolean("IS_ON", true).commit();
		// After destroy, a screen-off broadcast reaches no receiver of the service.
		startService().destroy();
		screenOff();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(preferences.getBoolean("IS_ON", true));
	}

	@Test
	public void bootStartsServiceUnlessSavedOff() {
		// IS_ON is unset here, so the boot receiver treats the service as on.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(app, WakeUpService.class), shadowOf(app).getNextStartedService().getComponent());

		preferences.edit().putBoolean("IS_ON", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootReceiverIgnoresOtherActions() {
		// Calling onReceive directly bypasses the manifest's filter, which shows that onReceive
		// checks the action itself.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
