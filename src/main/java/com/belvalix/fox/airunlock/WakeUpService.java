/*
 * A started service that stays in the foreground and, each time the screen turns off, opens the
 * LockScreen activity unless a call is ringing or in progress. onCreate opens the "airunlock-pref"
 * preferences and registers the screen-off receiver, onStartCommand puts up the ongoing
 * notification that leads back to MainUnlock, and onDestroy unregisters the receiver and records
 * IS_ON as false.
 */
package com.belvalix.fox.airunlock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

public class WakeUpService extends Service {

	private TelephonyManager tmanager;
	
    private static final String REF = "airunlock-pref";
    private static final String IS_ON = "IS_ON";
    
    protected SharedPreferences preferences;
	protected SharedPreferences.Editor edit;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {

		// Receiver per gli SCREEN_OFF
		final IntentFilter screenfilter = new IntentFilter();
		screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		// For ordered broadcasts, this priority places the receiver ahead of lower-priority ones.
		screenfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		
		// Assegno SharedPref
		preferences = getSharedPreferences(REF, MODE_PRIVATE);
		edit = preferences.edit();
		
		// Registro il receiver
		registerReceiver(receiver, screenfilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Foreground status makes the system less likely to kill the service, and START_STICKY
		// asks it to recreate the service if it is killed anyway.
		startForeground(141188, getNotify());
		return START_STICKY;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Distruggo
		unregisterReceiver(receiver);
	    // commit writes the flag synchronously, so it is stored before the service finishes
	    // stopping.
	    edit.putBoolean(IS_ON, false);
		edit.commit();
		
	}
	
    /**
     * Field initializers run at construction, so this receiver already exists when onCreate
     * registers it and when onDestroy unregisters it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ricevo screen off
				// Se c'è una chiamata in corso o in arrivo non mostro il lockscreen
			tmanager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
			int state = tmanager.getCallState();
			if (state!=TelephonyManager.CALL_STATE_OFFHOOK && state!=TelephonyManager.CALL_STATE_RINGING) {
				Intent lockscreen = new Intent(context, LockScreen.class);
				// NEW_TASK is needed because the activity is started from a service context, which
				// has no task of its own.
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockscreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivity(lockscreen);
			}
		}
    };

	private Notification getNotify() {

		// Notifica di on
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    	mBuilder.setSmallIcon(R.drawable.status);
    	mBuilder.setContentTitle(getResources().getText(R.string.app_name));
    	mBuilder.setContentText(getResources().getText(R.string.on));
		
    	// Content Intent alla main activity
		Intent result = new Intent(this, MainUnlock.class);
		PendingIntent pendingresult =
	    PendingIntent.getActivity(
	    this,
	    0,
	    result,
	    0
	);
		mBuilder.setContentIntent(pendingresult);
		Notification notif = mBuilder.getNotification();

		// Assigning rather than OR-ing replaces any flags the builder set; NO_CLEAR keeps the
		// notification from being dismissed by clear-all.
		notif.flags = Notification.FLAG_NO_CLEAR;
		return notif;
		
	}
}
