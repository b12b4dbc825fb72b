/*
 * An invisible host activity that passes the PayPal configuration and payment it was started with
 * on to the SDK's PaymentActivity. It hands the SDK's result to PaypalPlugin.PurchaseFinished.
 * That method broadcasts ACTION_FINISH, and the receiver registered here responds by closing this
 * activity.
 */
package com.talrilin.paypal.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

public class PaypalActivity extends Activity
{
	static final String ACTION_FINISH = "com.talrilin.paypal.plugin.ACTION_FINISH";
	private BroadcastReceiver broadcastReceiver;
	
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The receiver is registered before the payment screen opens, so the finish broadcast sent
        // from PurchaseFinished cannot arrive unheard. The isFinishing check prevents finish from
        // being called a second time if the activity is already closing.
        broadcastReceiver = new BroadcastReceiver()
        {
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(PaypalPlugin.instance().isDebug)
					Log.d(PaypalPlugin.TAG, "Finish broadcast was received");
				if (!isFinishing()) 
					finish();
			}
		};
		
        registerReceiver(broadcastReceiver,new IntentFilter(ACTION_FINISH));
        
        Intent i = getIntent();
        PayPalConfiguration config = i.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        PayPalPayment thingToBuy = i.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // The request code must be REQUEST_CODE_PAYMENT, because that is the only code
        // PurchaseFinished turns into a message for Unity.
        startActivityForResult(intent, PaypalPlugin.REQUEST_CODE_PAYMENT);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		if(PaypalPlugin.instance().isDebug)
			Log.d(PaypalPlugin.TAG, "onActivityResult("+requestCode+", "+resultCode+", "+data);
    	PaypalPlugin.instance().PurchaseFinished(requestCode, resultCode, data);
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}
}
