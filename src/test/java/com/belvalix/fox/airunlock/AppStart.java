/*
 * Helpers shared by the other test classes, plus one manual test. phone() resets the app's shared
 * state and must run before open(). open() resolves an intent through the package manager, then
 * builds, resumes and idles the activity it names. lockScreen() and launcher() supply the two
 * intents that open screens. The start test draws the launcher screen with native graphics, so the
 * screenshot holds real pixels.
 */
package com.belvalix.fox.airunlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a phone's launcher does: a proximity sensor is
 * present, the manifest's permissions are granted, the launcher activity is opened, its texts are
 * printed and a screenshot is written to target/screenshot.png. Run with
 * mvn test -Dtest=AppStart (the default test run leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** A phone with a proximity sensor, the manifest's permissions granted as an install grants them. */
	static Application phone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The database helper is a process-wide singleton: a new phone gets a new one.
		ReflectionHelpers.setStaticField(WeatherDbHelper.class, "instance", null);
		SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		// Robolectric's sensor manager starts with no sensors; without this one the app would see
		// a phone lacking proximity, which MainUnlockTest reproduces by removing the sensor again.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		// GET_PERMISSIONS fills requestedPermissions from the manifest's uses-permission entries,
		// so every permission asked for is granted at once, runtime ones included.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		return app;
	}

	/** Opens the activity that the manifest names for the intent, as the system resolves it. */
	static <T extends Activity> T open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// The first match wins; an intent that no activity answers makes get(0) throw
		// IndexOutOfBoundsException.
		ActivityInfo found = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
		// For an activity-alias, targetActivity names the real class, since the alias name has no
		// class to load; otherwise name is the class.
		ComponentName component = new ComponentName(found.packageName, found.targetActivity != null ? found.targetActivity : found.name);
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(component.getClassName());
			// setup() runs create, start, post-create and resume and makes the activity visible,
			// so its views are laid out when this returns.
			T activity = Robolectric.buildActivity(type, intent.setComponent(component)).setup().get();
			// Runs what the activity posted to the main looper during setup, before callers
			// inspect the screen.
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the lock screen with the intent that WakeUpService starts it with. */
	static LockScreen lockScreen() {
		// These are the same two flags that ServiceBootTest expects on the intent the service
		// sends after the screen goes off.
		return open(new Intent(RuntimeEnvironment.getApplication(), LockScreen.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	/**
	 * An implicit launcher intent limited to this package, so resolution finds this app's launcher
	 * activity and no other app's.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void start() throws Exception {
		phone();
		Activity activity = open(launcher());
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());
		// A dialog lives in its own window, so its texts are printed from that window's decor
		// view.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		View root = activity.getWindow().getDecorView();
		// The decor view has a size only after setup() laid it out; a width or height of 0 would
		// make createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory of the test run.
		File png = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Returning here skips a hidden view together with all its children, so only what a user
		// could see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The TextView check also matches buttons and edit fields; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
