/*
 * Opens the launcher screen, MainUnlock, on a prepared phone and checks how it shows and saves the
 * "airunlock-pref" values IS_ON, VIBRO, UNLOCK, TIME and FIRST. With FIRST unset the screen warns
 * on launch, so the tests that are not about that warning save FIRST as false first. Clicks and
 * drags go through the real views, and the started activities, services and toasts are read back
 * from Robolectric's shadows.
 */
package com.belvalix.fox.airunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainUnlockTest {
	private Application app;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		app = AppStart.phone();
		preferences = app.getSharedPreferences("airunlock-pref", Context.MODE_PRIVATE);
	}

	/**
	 * Casting the result to MainUnlock also proves that the manifest names MainUnlock as the
	 * launcher activity.
	 */
	private MainUnlock launch() {
		return AppStart.open(AppStart.launcher());
	}

	private Intent nextActivity() {
		// Takes the oldest activity start not yet read, so each call returns the next one in
		// order.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void launcherShowsSavedPreferences() {
		// TIME 6 is shown as seek progress 3, because the bar shows seconds and TIME stores half
		// seconds; the drag test below proves the same.
		preferences.edit().putBoolean("FIRST", false).putBoolean("IS_ON", true).putBoolean("VIBRO", true)
				.putInt("UNLOCK", 1).putInt("TIME", 6).commit();
		MainUnlock main = launch();
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleservice)).isChecked());
		assertTrue(((CheckBox) main.findViewById(R.id.vibratecheck)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.handOn)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.swipe)).isChecked());
		SeekBar seek = (SeekBar) main.findViewById(R.id.time);
		assertEquals(3, seek.getProgress());
		// The bar is enabled because UNLOCK 1, hand holding, uses the time; swipe mode disables
		// it.
		assertTrue(seek.isEnabled());
		// With FIRST false, no warning dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void firstLaunchWarnsOnceAndOpensSystemSettings() {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// FIRST is already saved as false while the dialog is still showing, so the warning
		// appears once even if it is never answered.
		assertFalse(preferences.getBoolean("FIRST", true));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the system Settings screen.
		assertEquals(android.provider.Settings.ACTION_SETTINGS, nextActivity().getAction());

		// reset() forgets the earlier dialog, so getLatestAlertDialog can only report a dialog
		// shown by the second launch.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noProximityDialogCannotBeCancelledAndOkCloses() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without a proximity sensor, the latest dialog is the one titled R.string.noproxtitle.
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY));
		MainUnlock main = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getText(R.string.noproxtitle), shadowOf(dialog).getTitle());
		// Back leaves the dialog showing, so it cannot be cancelled; only its OK button closes it,
		// and that finishes the activity.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	private MainUnlock rotate(ActivityController<MainUnlock> controller) {
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// If the change recreates the activity, controller.get() returns the new instance, whose
		// dialogs must have survived.
		controller.configurationChange(land);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void dialogsOutliveRotation() {
		MainUnlock main = rotate(Robolectric.buildActivity(MainUnlock.class, AppStart.launcher()).setup());
		// With FIRST unset, the first-launch warning is a DialogFragment tagged "no-sec"; the
		// fragment manager brings it back after rotation, so it is still found and showing.
		DialogFragment warning = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("no-sec");
		assertTrue(warning.getDialog().isShowing());

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY));
		main = rotate(Robolectric.buildActivity(MainUnlock.class, AppStart.launcher()).setup());
		// After rotation, the no-proximity dialog's OK still finishes the current activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceToggleStartsAndStopsWakeUpService() {
		preferences.edit().putBoolean("FIRST", false).commit();
		MainUnlock main = launch();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggleservice);
		ComponentName service = new ComponentName(app, WakeUpService.class);

		// Each click flips the toggle. The first starts WakeUpService, saves IS_ON as true and
		// toasts R.string.on; the second stops the service, saves false and toasts R.string.off.
		toggle.performClick();
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		assertTrue(preferences.getBoolean("IS_ON", false));
		assertEquals(app.getText(R.string.on).toString(), ShadowToast.getTextOfLatestToast());

		toggle.performClick();
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		assertFalse(preferences.getBoolean("IS_ON", true));
		assertEquals(app.getText(R.string.off).toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radiosChooseUnlockModeAndTimeBar() {
		preferences.edit().putBoolean("FIRST", false).commit();
		MainUnlock main = launch();
		SeekBar seek = (SeekBar) main.findViewById(R.id.time);

		// UNLOCK 1 is hand holding and enables the time bar; UNLOCK 0 is swipe and disables it.
		main.findViewById(R.id.handOn).performClick();
		assertEquals(1, preferences.getInt("UNLOCK", -1));
		assertTrue(seek.isEnabled());

		main.findViewById(R.id.swipe).performClick();
		assertEquals(0, preferences.getInt("UNLOCK", -1));
		assertFalse(seek.isEnabled());
	}

	@Test
	public void draggingTimeBarSavesTicksAndToastsSeconds() {
		preferences.edit().putBoolean("FIRST", false).putInt("UNLOCK", 1).commit();
		MainUnlock main = launch();
		SeekBar seek = (SeekBar) main.findViewById(R.id.time);
		// The track width leaves out the padding, and x lands at 3/getMax() of the track; for
		// example, a 500 px track with max 10 would put x 150 px past the left padding.
		float width = seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight();
		float x = seek.getPaddingLeft() + width * 3 / seek.getMax();
		float y = seek.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down, a move and an up at the same point, 50 ms apart, set the progress the way a
		// finger would and fire the bar's listener.
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));

		assertEquals(3, seek.getProgress());
		// Progress 3 is stored as TIME 6, twice the seconds, and the toast names 3 seconds.
		assertEquals(6, preferences.getInt("TIME", -1));
		assertEquals("3 " + app.getText(R.string.time_selected), ShadowToast.getTextOfLatestToast());

		// A new launch reads TIME 6 back as progress 3.
		assertEquals(3, ((SeekBar) launch().findViewById(R.id.time)).getProgress());
	}

	@Test
	public void vibrateBoxSavesVibro() {
		preferences.edit().putBoolean("FIRST", false).commit();
		CheckBox vibrate = (CheckBox) launch().findViewById(R.id.vibratecheck);
		// Each click toggles the box and saves VIBRO at once.
		vibrate.performClick();
		assertTrue(preferences.getBoolean("VIBRO", false));
		vibrate.performClick();
		assertFalse(preferences.getBoolean("VIBRO", true));
	}

	@Test
	public void menuSharesAndRates() {
		preferences.edit().putBoolean("FIRST", false).commit();
		MainUnlock main = launch();

		// Share opens a chooser wrapping a plain-text ACTION_SEND that carries
		// R.string.share_text.
		assertTrue(shadowOf(main).clickMenuItem(R.id.share));
		Intent chooser = nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(app.getText(R.string.share_text).toString(), share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(shadowOf(main).clickMenuItem(R.id.rate));
		Intent rate = nextActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.belvalix.fox.airunlock", rate.getDataString());
	}
}
