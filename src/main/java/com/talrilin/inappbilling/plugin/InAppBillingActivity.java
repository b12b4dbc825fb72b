/*
 * onCreate registers the finish receiver before it starts the purchase flow, so a finish sent
 * while the flow runs is caught. onDestroy unregisters it. The helper and the purchase listener
 * both come from the plug-in's shared instance.
 */
package com.talrilin.inappbilling.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talrilin.inappbilling.util.IabHelper;

/**
 * Runs the helper's purchase flow for the "sku" extra and hands its result to the helper. It
 * closes itself when the plug-in's purchase listener sends ACTION_FINISH.
 */
public class InAppBillingActivity extends Activity {
	static final String ACTION_FINISH = "org.onepf.openiab.ACTION_FINISH";
	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The check keeps a second broadcast from calling finish again on an activity that
				// is already closing.
				if (!isFinishing())
					finish();
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_FINISH));

		Intent i = getIntent();
		InAppBillingPlugin plugin = InAppBillingPlugin.instance();
		// The "inapp" extra defaults to true, so an intent without it buys an in-app item, while
		// false selects "subs". RC_REQUEST is the code that handleActivityResult later matches.
		plugin.getHelper().launchPurchaseFlow(this, i.getStringExtra("sku"),
				i.getBooleanExtra("inapp", true) ? IabHelper.ITEM_TYPE_INAPP : "subs",
				InAppBillingPlugin.RC_REQUEST, plugin.getPurchaseFinishedListener(),
				i.getStringExtra("developerPayload"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!InAppBillingPlugin.instance().getHelper().handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
