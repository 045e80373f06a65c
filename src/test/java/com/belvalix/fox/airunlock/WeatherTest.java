/*
 * Checks the lock screen's weather display and its SQLite cache against WeatherServer, reached
 * through the JVM proxy settings, with locations resolved by the geocoder shadow. A location fix
 * leads to a geocoded place, a fetch, the temperature and symbol on screen, and a cached row that
 * a reopened screen shows without a new fix. The cache tests call WeatherDbController directly.
 */
package com.belvalix.fox.airunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import stubs.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private Application app;
	private HttpServer server;
	private LockScreen lock;

	@Before
	public void setUp() throws Exception {
		app = AppStart.phone();
		server = WeatherServer.start();
		// System properties are JVM-wide: these send every plain-HTTP request, whatever its host,
		// to the local server, so tearDown must clear them.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		if (lock != null) {
			lock.onPause();
		}
		// A delay of 0 closes the server at once.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private LockScreen open() {
		return lock = AppStart.lockScreen();
	}

	/** The device's network provider reports a fix near Rome; waits for the weather task. */
	private void locateNearRome() throws InterruptedException {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// A fix near Rome, so the geocoder shadow picks the nearest place listed in
		// stubs/places.csv.
		fix.setLatitude(41.89);
		fix.setLongitude(12.49);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fetch runs off the main thread. The 100 steps of 50 ms give it up to 5 s of real
		// time, and each step idles the main looper so that the posted result is applied.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String shownTemp() {
		return ((TextView) lock.findViewById(R.id.temp)).getText().toString();
	}

	private ImageView symbol() {
		return (ImageView) lock.findViewById(R.id.simbolo);
	}

	@Test
	public void locationFixShowsAndCachesNearestPlaceWeather() throws Exception {
		open();
		locateNearRome();
		// The place's temperature is shown with a degree sign, and condition 800 is shown with
		// R.drawable.sole.
		assertEquals("18.5º", shownTemp());
		assertEquals(R.drawable.sole, shadowOf(symbol().getDrawable()).getCreatedFromResId());
		lock.onPause();

		open();
		// The reopened screen shows the cached row before any new fix.
		assertEquals("18.5º", shownTemp());
		assertEquals(800, lock.db.getWeatherCode());
	}

	@Test
	public void failedFetchSavesNothingAndKeepsDefaults() throws Exception {
		// With the server stopped the connection is refused, parse returns null and nothing is
		// cached.
		server.stop(0);
		open();
		locateNearRome();
		assertEquals("--", shownTemp());
		assertNull(symbol().getDrawable());
		assertTrue(lock.db.isEmpty());
	}

	@Test
	public void cacheHoldsOneRowAndEmptyDefaults() {
		WeatherDbController db = new WeatherDbController(app);
		db.open();
		// An empty cache gives "--", code 0 and a null Weather.
		assertEquals("--", db.getTemp());
		assertEquals(0, db.getWeatherCode());
		assertNull(db.getWeatherInfo());
		db.setWeatherInfo(new WeatherJsonParser.Weather("9", "500"));
		// A second set replaces the first, so the cache keeps one row.
		db.setWeatherInfo(new WeatherJsonParser.Weather("-3", "600"));
		WeatherJsonParser.Weather cached = db.getWeatherInfo();
		assertEquals("-3", cached.getTemp());
		assertEquals("600", cached.getCode());
		assertTrue(db.setTemperature("4"));
		assertTrue(db.setCode(601));
		cached = db.getWeatherInfo();
		assertEquals("4", cached.getTemp());
		assertEquals("601", cached.getCode());
		db.deleteAll();
		assertTrue(db.isEmpty());
	}

	@Test
	public void cacheAgeReadsUtcStampAndCountsAnHour() {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is UTC+9, so reading the stored UTC stamp as local time would be off by 9 hours
		// and flip both checks below.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			WeatherDbController db = new WeatherDbController(app);
			db.open();
			db.setWeatherInfo(new WeatherJsonParser.Weather("9", "500"));
			SQLiteDatabase sql = WeatherDbHelper.getInstance(app).getWritableDatabase();
			// SQLite's datetime('now') gives UTC: a stamp two minutes old is within the hour, and
			// one two hours old is not.
			sql.execSQL("UPDATE dati SET ora = datetime('now', '-2 minutes')");
			assertFalse(db.isMoreThanHour());
			sql.execSQL("UPDATE dati SET ora = datetime('now', '-2 hours')");
			assertTrue(db.isMoreThanHour());
		} finally {
			// The default zone is JVM-wide and is restored for later tests.
			TimeZone.setDefault(zone);
		}
	}
}
