/*
 * Settings screen for the proximity unlock. It writes the unlock mode, hold time and vibration
 * flag to the preference file that LockScreen reads, and a toggle starts or stops WakeUpService.
 * Without a proximity sensor it shows only a dialog that cannot be cancelled and whose button
 * finishes the activity; preferences and views are never set up on that path. On the first launch
 * that has a sensor it shows a one-time warning dialog. Each listener commits its change at once.
 */
package com.belvalix.fox.airunlock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

public class MainUnlock extends FragmentActivity {
	protected CheckBox vibrate;
	protected RadioGroup radios;
	protected SeekBar seek;
	protected ToggleButton toggleservice;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor edit;
    private final static String REF="airunlock-pref";
    private static final String UNLOCK = "UNLOCK";
    private static final String TIME = "TIME";
    private static final String VIBRO = "VIBRO";
    private static final String FIRST = "FIRST";
	private static final String IS_ON = "IS_ON";
    /**
     * Mirrors IS_ON, so checking the toggle while the service is already on does not start it
     * again.
     */
    private boolean is_on;
    SensorManager smanager;
    Sensor proximity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_unlock);
		smanager = (SensorManager)getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors = smanager.getSensorList(Sensor.TYPE_PROXIMITY);
		// On this branch preferences and edit stay null, and initViews is skipped, so no listener
		// touches them.
		if(sensors == null || sensors.isEmpty()){
			showNoProximity();
		}else{
			preferences = getSharedPreferences(REF, MODE_PRIVATE);
			edit = preferences.edit();
			if(preferences.getBoolean(FIRST, true)){
				showNoSecurityLock();
			}
			initViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_unlock, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	       case R.id.share:
	            Intent share = new Intent(Intent.ACTION_SEND);
	            share.setType("text/plain");
	            share.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_text));
	            startActivity(Intent.createChooser(share,"share"));
	    	   break;
	       case R.id.rate:
	    	   // The market: scheme opens the store page for this app's own package.
	    	   Uri url = Uri.parse("market://details?id="+ getPackageName());
	    	   Intent rate = new Intent(Intent.ACTION_VIEW,url);
	    	   startActivity(rate);
	    	   break;
	       default:
	           result = super.onOptionsItemSelected(item);
	           break;
	    	   }
	    return result;
	    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void showNoSecurityLock(){
		DialogFragment not_sec = new NoSecurityLock();
		not_sec.show(getSupportFragmentManager(), "no-sec");
		// FIRST is committed right after the dialog is shown, so the warning appears on the first
		// launch only.
		edit.putBoolean(FIRST, false);
		edit.commit();
	}
	
	private void showNoProximity(){
		DialogFragment no_prox = new NoProximity();
		// The fragment sets its dialog's cancelable flag, over the builder's.
		no_prox.setCancelable(false);
		no_prox.show(getSupportFragmentManager(), "noproximity");
	}
	
	private void initViews(){
		seek = (SeekBar) findViewById(R.id.time);
		vibrate = (CheckBox) findViewById(R.id.vibratecheck);
		radios = (RadioGroup) findViewById(R.id.radios);
		RadioButton swipe = (RadioButton) findViewById(R.id.swipe);
		RadioButton handOn = (RadioButton) findViewById(R.id.handOn);
		toggleservice = (ToggleButton) findViewById(R.id.toggleservice);
		
		boolean is_vibro = preferences.getBoolean(VIBRO, false);
		int time_ticks = preferences.getInt(TIME, 3);
		int type = preferences.getInt(UNLOCK, 0);
		is_on = preferences.getBoolean(IS_ON, false);
		
		if(is_on){
			toggleservice.setChecked(true);
		}
		if(is_vibro){
			vibrate.setChecked(true);
		}
		
		// TIME is stored in 500 ms ticks, two a second of the bar.
		seek.setProgress(time_ticks/2);
		
		// UNLOCK 0 is swipe mode, which does not use the hold time, so the bar is disabled. Any
		// other value is shown as hold mode.
		if(type==0){
			handOn.setChecked(false);
			swipe.setChecked(true);
			seek.setEnabled(false);
		}else{
			handOn.setChecked(true);
			swipe.setChecked(false);
			seek.setEnabled(true);
		}
		
		toggleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking always stops the service and clears IS_ON, even when it was already
				// off.
				if(isChecked){
					if(!is_on){
						Intent intent = new Intent(MainUnlock.this,WakeUpService.class);
						startService(intent);
						edit.putBoolean(IS_ON, true);
						edit.commit();
						is_on = true;
						Toast.makeText(MainUnlock.this, getResources().getText(R.string.on), Toast.LENGTH_SHORT).show();
					}
				}else{
					stopService(new Intent(MainUnlock.this,WakeUpService.class));
					edit.putBoolean(IS_ON, false);
					edit.commit();
					is_on = false;
					Toast.makeText(MainUnlock.this, getResources().getText(R.string.off), Toast.LENGTH_SHORT).show();
				}
				
			}
			});
		
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				Toast.makeText(MainUnlock.this, Integer.toString(value)+" "+getResources().getText(R.string.time_selected), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser skips changes made in code, so only a drag writes TIME. Example:
				// progress 2 stores TIME 4, which LockScreen reads as four 500 ms ticks, about 2
				// s.
				if(fromUser && seekBar.getId()==R.id.time){
					edit.putInt(TIME, 2*progress);
					edit.commit();
				}
				
			}
		});
		
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()){
					edit.putBoolean(VIBRO, true);
					edit.commit();
				}else{
					edit.putBoolean(VIBRO, false);
					edit.commit();
				}
				
			}
		});
		
		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves UNLOCK unchanged.
				switch (checkedId) {
				case R.id.swipe:
					edit.putInt(UNLOCK, 0);
					edit.commit();
					seek.setEnabled(false);
					break;
				case R.id.handOn:
					edit.putInt(UNLOCK, 1);
					edit.commit();
					seek.setEnabled(true);
					break;
				}
				
			}
		});
		
	}
	/**
	 * Static, so the fragment manager can re-create it after a rotation. It reaches the activity
	 * through getActivity().
	 */
	public static class NoSecurityLock extends DialogFragment{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getApplicationContext().getResources().getText(R.string.beware_title));
			builder.setMessage(getActivity().getApplicationContext().getResources().getText(R.string.beware_text));
			builder.setPositiveButton(R.string.settings,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system Settings screen; the dialog closes after either button.
					Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
					startActivity(i);
				}
			});
			builder.setNegativeButton(R.string.fine, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			return builder.create();
		}
	}

	/**
	 * Shown when no proximity sensor exists. Its only button finishes the host activity.
	 */
	public static class NoProximity extends DialogFragment{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getApplicationContext().getResources().getText(R.string.noproxtitle));
			builder.setMessage(getActivity().getApplicationContext().getResources().getText(R.string.noproximity));
			// Has no effect on the shown dialog; showNoProximity sets the fragment as not
			// cancelable.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			return builder.create();
		}
	}
}
