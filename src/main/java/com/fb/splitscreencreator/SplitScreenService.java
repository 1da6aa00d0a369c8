/*
 * Accessibility service that completes a split-screen request in stages. ShortcutActivity
 * broadcasts two intents locally, and the receiver stores them and sets stage 1. The next
 * window-state change from this app's own package toggles split screen and moves to stage 2. The
 * next one from the system UI starts SplitActivity with both intents as extras, then resets. The
 * static isRunning flag tells ShortcutActivity whether the service is connected.
 */
package com.fb.splitscreencreator;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import org.apache.commons.lang3.ArrayUtils;

public class SplitScreenService extends AccessibilityService {
	public static boolean isRunning = false;
	
	private Intent pendingIntent1 = null;
	private Intent pendingIntent2 = null;
	// 1: waiting for this app's window, 2: waiting for the system UI after toggling split screen
	private int stage = 0;


	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			// Concatenation turns a null package name into the string "null", which matches
			// neither package check.
			String currentPackage = "" + event.getPackageName();
			if (pendingIntent1 == null && pendingIntent2 == null) {
				return;
			}
			if (stage == 0) {
				return;
			}
			// Window events from other packages leave the stage unchanged, so the service keeps
			// waiting for the expected package.
			if (stage == 1 && currentPackage.equals(getPackageName())) {
				stage++;
				performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
				return;
			}
			if (stage == 2 && currentPackage.equals("com.android.systemui")) {
				// flip decides which intent goes into the intent extra and which into intent2; for
				// example, a pendingIntent2 for a Play Store or Chrome package puts pendingIntent2
				// in intent.
				boolean flip = matchesPackage(pendingIntent1) || isChromeOrPlayStore(pendingIntent2);
				startActivity(new Intent(this, SplitActivity.class)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT)
                        .putExtra("intent", flip?pendingIntent2:pendingIntent1)
                        .putExtra("intent2", flip?pendingIntent1:pendingIntent2));
                // Clearing both intents and the stage makes later events return early until the
                // next broadcast.
                reset();
			}
		} catch(Exception e) {
			Log.d("debug", "AccessError " + e.getMessage());
		}
	}

	private void reset() {
		pendingIntent1 = null;
		pendingIntent2 = null;
		stage = 0;
	}

	public static boolean matchesPackage(Intent intent){
		return ArrayUtils.contains(new String[]{
        }, intent.getPackage());
	}

	private BroadcastReceiver splitReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fb.ssc.TRIGGER_SPLIT_SCREEN")){
				pendingIntent1 = intent.getParcelableExtra("intent1_uri");
				pendingIntent2 = intent.getParcelableExtra("intent2_uri");
				stage = 1;
			}
		}
	};
	
	private void registerReceiver(){
		try{
			// Unregistering first keeps a repeated onServiceConnected from registering the same
			// receiver twice.
			unregisterReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fb.ssc.TRIGGER_SPLIT_SCREEN");
			android.support.v4.content.LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(splitReceiver, intentFilter);
		}catch (Exception e) {}
	}
	public static boolean isChromeOrPlayStore(Intent intent){
		return ArrayUtils.contains(new String[]{
				"com.android.vending",
				"com.android.chrome",
				"com.android.chrome.beta",
				"com.android.chrome.dev",
				"com.android.chrome.canari"
		}, intent.getPackage());
	}
	private void unregisterReceiver(){
		try{
			android.support.v4.content.LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(splitReceiver);
		}catch (Exception e) {}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		AccessibilityServiceInfo configuration = getServiceInfo();
		// Only window-state changes are delivered, and those are the only events
		// onAccessibilityEvent acts on.
		configuration.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		configuration.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(configuration);
		isRunning = true;
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		isRunning = false;
	}
}
