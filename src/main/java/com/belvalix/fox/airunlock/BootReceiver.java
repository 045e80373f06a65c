/*
 * Starts WakeUpService when the device finishes booting, unless the IS_ON flag in the
 * "airunlock-pref" preferences has been set to false.
 */
package com.belvalix.fox.airunlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver 
{
	protected SharedPreferences preferences;
	private static final String REF = "airunlock-pref";
	private static final String IS_ON = "IS_ON";
	
	private boolean is_on = true;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		preferences = context.getSharedPreferences(REF, Context.MODE_PRIVATE);
		// A missing IS_ON entry counts as on, so the service also starts on boot before anything
		// has been saved.
		is_on = preferences.getBoolean(IS_ON, true);
		
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && is_on)
		{
			
			Intent i = new Intent(context, WakeUpService.class);
	        context.startService(i);
		}
	}
}
