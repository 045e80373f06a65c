/*
 * Keeps a window that dismisses the keyguard on screen until a local "airunlock-finish" broadcast
 * closes it. The receiver is registered in onCreate and removed in onDestroy, so a broadcast
 * reaches it only while this activity exists.
 */
package com.belvalix.fox.airunlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

/**
 * Started by LockScreen after an unlock: it dismisses the keyguard, shows the Counter's
 * countdown and finishes when the Counter sends "airunlock-finish".
 */
public class Dismisser extends Activity {

	/**
	 * Held in a field so that onDestroy can unregister the very instance that onCreate registered.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Showing a window with this flag dismisses a keyguard that is not secure; a secure
		// keyguard still asks for its credential.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.dismisser);
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("airunlock-finish"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}
}
