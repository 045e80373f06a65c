/*
 * Full-screen activity that shows over the keyguard, unlocks by proximity-sensor gestures and
 * shows cached or fetched weather. onStart opens the weather database, shows its stored reading,
 * enables LockScreenAlias and starts network location updates, and each location fix feeds
 * WeatherTask. onResume reloads the options and starts ControlTask when UNLOCK is 1 (sensor held
 * covered) or SwipeTask otherwise (sensor covered and quickly uncovered). Both loops run off the
 * UI thread, read the volatile distance that onSensorChanged writes, and stop once go_task turns
 * false. unlockScreen ends the loops, may vibrate, dismisses the keyguard and finishes; onPause
 * stops the loops and disables the alias.
 */
package com.belvalix.fox.airunlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalix.fox.airunlock.WeatherJsonParser.Weather;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LockScreen extends Activity implements SensorEventListener {

	private static final int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;
	private static final int ICS = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	/**
	 * Shared with the background loops in ControlTask and SwipeTask. Setting it false ends them,
	 * which onPause and unlockScreen both do.
	 */
	private volatile boolean go_task = true;
	WeatherDbController db;
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor edit;
    private final static String REF="airunlock-pref";
    private static final String UNLOCK = "UNLOCK";
    private static final String TIME = "TIME";
    private static final String VIBRO = "VIBRO";
	private Sensor proximity;
	private SensorManager smanager;
	/**
	 * Last proximity reading, written by the sensor callback and polled by the loops. A value
	 * above 0 counts as uncovered; 0 or less counts as covered.
	 */
	private volatile float distance = 5;
	/**
	 * Counts the 500 ms sleeps the sensor has stayed covered in ControlTask. An uncovered reading
	 * resets it to 0.
	 */
	private int ticks = 0;
	ImageView hand,simbolo;
	private Vibrator vibra;
	private LocationManager lmanager;
	private LocationListener locationListener;
	/**
	 * Ticks needed to unlock in hold mode, read from TIME by getOptions. The default 3 means about
	 * 1.5 s covered; a stored 0 unlocks on the first covered reading.
	 */
	private int unlock_time = 5;
	private boolean vibrate = false;
	TextView temp;
	DigitTextView digitText;
	private static final int SDK = android.os.Build.VERSION.SDK_INT;
	/**
	 * Maps a weather code to a drawable id and is filled once by initMeteo. A code missing from it
	 * leaves the temperature text and icon unchanged.
	 */
	private HashMap<Integer, Integer> meteoIds = new HashMap<Integer, Integer>();
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lockscreen);
		// With these flags the window dismisses the keyguard and keeps the screen on while it is
		// showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		db = new WeatherDbController(this);

        // Same file name and keys as MainUnlock, which writes these settings.
        preferences = getSharedPreferences(REF, MODE_PRIVATE);
        edit = preferences.edit();
		getOptions();
		
		initMeteo();
		// Hides the navigation bar only on API levels above ICE_CREAM_SANDWICH.
		if (SDK > ICS) {
			getWindow().getDecorView().setSystemUiVisibility(
			          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
		hand = (ImageView) findViewById(R.id.hand);
		temp = (TextView) findViewById(R.id.temp);
		simbolo = (ImageView) findViewById(R.id.simbolo);
		digitText = (DigitTextView) findViewById(R.id.digittext);
		temp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Neon.ttf"));
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the first value is read, and the loops only compare it with 0.
		distance = event.values[0];
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		db.open();
		
		// The cached reading is shown only when its code has an icon; otherwise the layout's own
		// text and image stay.
		String temperatura = db.getTemp()+"º";
		int code = db.getWeatherCode();
		
		if(meteoIds.containsKey(code)){
			
			temp.setText(temperatura);
			simbolo.setImageResource(meteoIds.get(code));
		}
		
		// The alias is enabled while this activity is in front. onPause disables it and onResume
		// enables it again.
		getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.belvalix.fox.airunlock", "com.belvalix.fox.airunlock.LockScreenAlias"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP); 

		lmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Uses the last cached network fix so weather can update before live fixes arrive.
		getStartingPosition();
		
		locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				new WeatherTask().execute(location);
			}
		};
		
		// minTime 0 and minDistance 1000 m, so a new fix, and with it a new WeatherTask, comes
		// only after moving about a kilometre.
		lmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000f, locationListener);
		
		vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		smanager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = smanager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Without a proximity sensor no readings arrive, and distance keeps the value init gives
		// it.
		if (proximity != null) {
			smanager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends whichever sensor loop is running. init sets it back to true and starts a new loop.
		go_task = false;
		digitText.stopDigit();
		smanager.unregisterListener(this);
		lmanager.removeUpdates(locationListener);
		
		getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.belvalix.fox.airunlock", "com.belvalix.fox.airunlock.LockScreenAlias"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		digitText.startDigit();
		getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.belvalix.fox.airunlock", "com.belvalix.fox.airunlock.LockScreenAlias"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP); 
	
	}

	@Override
	public void onBackPressed() {
		
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean checkConnection(){
		ConnectivityManager cmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		if (info!=null && info.isConnected()){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Does nothing when offline or when no network fix is cached.
	 */
	private void getStartingPosition(){
		
		if(checkConnection()){
			Location lastknow = lmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(lastknow!=null){
				new WeatherTask().execute(lastknow);
			}
			
		}
	}
	
	/**
	 * Returns "Locality,Country" for the first match. Returns null when offline, when nothing
	 * matches, when the match has no locality, or on an I/O error.
	 */
	private String geocode(double lat,double lng){
		String query = null;
		
		if(checkConnection()){
			
			Geocoder geocoder = new Geocoder(this);
			List<Address> address;
			try {
				// Blocking lookup; its only caller is WeatherTask.doInBackground, off the UI
				// thread.
				address = geocoder.getFromLocation(lat, lng, 1);
				if(address.size()>0 && address.get(0).getLocality()!=null){
					query = address.get(0).getLocality()+","+address.get(0).getCountryName();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return query;
	}
	
	private void init() {
		getOptions();
		go_task = true;
		ticks = 0;
		// Counts as uncovered until a new reading arrives, so a covered reading left from before
		// the pause cannot start an unlock.
		distance = 10;
		// Repeats the registrations from onStart, because onPause removes both.
		smanager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		lmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000f, locationListener);
		
		// The sensor loop starts here only, since onResume follows every onStart. UNLOCK 1 selects
		// the hold-to-unlock loop. Any other value selects the swipe loop.
		if(preferences.getInt(UNLOCK, 0)==1){
			// From Honeycomb on, execute() can run tasks one at a time, so the endless loop goes
			// to the thread pool and leaves WeatherTask free to run.
			if(SDK > HONEYCOMB){
				new ControlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);
			}else{
				new ControlTask().execute();
			}
		}else{
			if(SDK >= HONEYCOMB){
				new SwipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void) null);
			}else{
				new SwipeTask().execute();
			}
			
		}
	
	}

	/**
	 * The defaults, 3 ticks and no vibration, match the ones MainUnlock shows.
	 */
	private void getOptions() {
		
		unlock_time = preferences.getInt(TIME, 3);
		vibrate = preferences.getBoolean(VIBRO, false);
	}

	/**
	 * Runs on the UI thread from the tasks' progress callbacks. Below HONEYCOMB_MR2 it disables
	 * the keyguard through a KeyguardLock; from that level on it starts Dismisser instead. In both
	 * cases this activity then finishes.
	 */
	public void unlockScreen() {
		go_task = false;
		if (SDK < Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			if (vibrate) {
				// One 300 ms pulse, only when VIBRO is set.
				vibra.vibrate(300);
			}

			KeyguardManager manager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock myLock = manager.newKeyguardLock("lock");
			myLock.disableKeyguard();
			finish();
			
		} else {
			
			if (vibrate) {
				vibra.vibrate(300);
			}
			Intent dismisser = new Intent(this,Dismisser.class);
			startActivity(dismisser);
			finish();
		}
	}
	 
	// Maps OpenWeatherMap condition codes to icons
	private void initMeteo(){
		 
		meteoIds.put(200, R.drawable.temporale);
		meteoIds.put(201, R.drawable.temporale);
		meteoIds.put(202, R.drawable.temporale);
		meteoIds.put(210, R.drawable.temporale);
		meteoIds.put(211, R.drawable.temporale);
		meteoIds.put(212, R.drawable.temporale);
		meteoIds.put(221, R.drawable.temporale);
		meteoIds.put(230, R.drawable.temporale);
		meteoIds.put(231, R.drawable.temporale);
		meteoIds.put(232, R.drawable.temporale);
		meteoIds.put(901, R.drawable.temporale);
		
		meteoIds.put(300, R.drawable.pocopiovoso);
		meteoIds.put(301, R.drawable.pocopiovoso);
		meteoIds.put(302, R.drawable.pocopiovoso);
		meteoIds.put(310, R.drawable.pocopiovoso);
		meteoIds.put(311, R.drawable.pocopiovoso);
		meteoIds.put(312, R.drawable.pocopiovoso);
		meteoIds.put(321, R.drawable.pocopiovoso);
		meteoIds.put(520, R.drawable.pocopiovoso);
		meteoIds.put(521, R.drawable.pocopiovoso);
		meteoIds.put(522, R.drawable.pocopiovoso);
		
		meteoIds.put(500, R.drawable.pioggia);
		meteoIds.put(501, R.drawable.pioggia);
		meteoIds.put(502, R.drawable.pioggia);
		meteoIds.put(503, R.drawable.pioggia);
		meteoIds.put(504, R.drawable.pioggia);
		
		meteoIds.put(511, R.drawable.neve);
		
		meteoIds.put(600, R.drawable.neve);
		meteoIds.put(602, R.drawable.neve);
		meteoIds.put(611, R.drawable.neve);
		meteoIds.put(621, R.drawable.neve);
		
		meteoIds.put(701, R.drawable.nebbia);
		meteoIds.put(711, R.drawable.nebbia);
		meteoIds.put(721, R.drawable.nebbia);
		meteoIds.put(731, R.drawable.nebbia);
		meteoIds.put(741, R.drawable.nebbia);
		
		meteoIds.put(800, R.drawable.sole);
		meteoIds.put(801, R.drawable.poconuvoloso);
		meteoIds.put(802, R.drawable.nuvoloso);
		meteoIds.put(803, R.drawable.moltonuvoloso);
		meteoIds.put(804, R.drawable.moltonuvoloso);
		
		meteoIds.put(900, R.drawable.tornado);
		meteoIds.put(902, R.drawable.tornado);
		meteoIds.put(903, R.drawable.cold);
		meteoIds.put(904, R.drawable.hot);
		meteoIds.put(905, R.drawable.windy);
		
		
	}
	
	 

	/**
	 * Picks weather for a location off the UI thread, then stores and shows it on the UI thread.
	 */
	private class WeatherTask extends AsyncTask<Location, Void, Weather> {

		@Override
		protected Weather doInBackground(Location... params) {

			Weather weather = null;
			String temp = db.getTemp();
			int code = db.getWeatherCode();
			
			// Fetches over the network only when the cache is over an hour old, a location was
			// passed and the stored temperature equals "--". Otherwise the stored temperature and
			// code are wrapped in a Weather and shown again.
			if (db.isMoreThanHour() && params[0] != null && temp.equals("--")) {

				double newlat = params[0].getLatitude();
				double newlong = params[0].getLongitude();
				String newlocation = geocode(newlat, newlong);

				
				WeatherJsonParser parser = new WeatherJsonParser();
				
				// When geocoding yields nothing, weather stays null and onPostExecute does
				// nothing.
				if (newlocation != null) {
					// Percent-encoded, so a locality with spaces, accents or commas, such as "New
					// York", fits in the query string.
					newlocation = Uri.encode(newlocation);
					weather = parser.parse("http://api.openweathermap.org/data/2.5/weather?q=" + newlocation + "&mode=json&units=metric");
				}
				
			} else {
				
				 weather = new Weather(temp,String.valueOf(code));

			}

			return weather;
		}

		@Override
		protected void onPostExecute(Weather result) {
			
			if(result!=null){
				
				if(!db.isMoreThanHour() || db.isEmpty()){
					db.setWeatherInfo(result);
				}
				
				// Expects the code as an integer string; Integer.parseInt throws
				// NumberFormatException for anything else.
				int code = Integer.parseInt(result.getCode());
		    	if(meteoIds.containsKey(code)){
		    		temp.setText(result.getTemp()+"º");
		    		simbolo.setImageResource(meteoIds.get(code));
		    		
		    	}
		    	
			}

		}

	}

	/**
	 * Hold-to-unlock loop. Progress 1 shows the neonhand image, 2 shows neonhandon, and 0 unlocks.
	 */
	private class ControlTask extends AsyncTask<Void, Integer, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			check();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			switch (values[0]) {
			case 1:
				hand.setImageResource(R.drawable.neonhand);
				break;
			case 2:
				hand.setImageResource(R.drawable.neonhandon);
				break;
			case 0:
				// Reset so that the next loop started by init counts from zero.
				ticks = 0;
				unlockScreen();
			default:
				break;
			}
			
		}
		
		/**
		 * Example with unlock_time 3: covered readings pass through three 500 ms sleeps, ticks
		 * reaches 3 after about 1.5 s, and the next pass unlocks. Any uncovered reading in between
		 * sets ticks back to 0. An interrupted sleep skips ticks++, so that pass does not count.
		 */
		private void check(){
				while(go_task){

					
					if (distance>0){
						ticks = 0;
						publishProgress(1);
						// Polls every 100 ms, so the loop does not flood the UI thread with updates.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						publishProgress(2);
						if(ticks==unlock_time){
							// Cleared before publishing, so the loop exits at its next check and
							// does not publish 0 a second time.
							go_task = false;
							publishProgress(0);
						}else{
							try {
								Thread.sleep(500);
								ticks++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}
		}
	}

	private class SwipeTask extends AsyncTask<Void, Void, Void>{
		
		private long new_time;
		private float last_state;
		/**
		 * 0 means no cover has started; otherwise it holds the time in ms when the cover began.
		 */
		private long first_time = 0;
		
	    
		@Override
		protected void onPreExecute() {
			hand.setImageResource(R.drawable.neonhand);
			first_time = 0;
		}
		@Override
		protected Void doInBackground(Void... params) {
			checkForSwipe();
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			unlockScreen();
		}
		
		// Unlocks when the sensor is covered and then uncovered within a second
		private void checkForSwipe(){
			while(go_task){
				last_state = distance;
				// Only the first covered reading sets first_time, so a long cover keeps its start
				// time.
				if(!(last_state>0)){
					if(first_time==0){
						first_time = System.currentTimeMillis();
				
					}
				}else{
					
					new_time = System.currentTimeMillis();
					
					// Example: covered at t=1000 sets first_time to 1000, and uncovered at t=1600
					// gives 600 < 1000, so the screen unlocks. An uncovered reading while
					// first_time is 0 gives new_time - 0, far above 1000, so nothing happens.
					if(new_time-first_time<1000){
						publishProgress();
						first_time = 0;

					}else{
						first_time = 0;
					}
					
					
				}
			}
		}
	}
	
	
}
