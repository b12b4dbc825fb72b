/*
 * Runs a single-item PayPal sale for Unity and reports each outcome back as a JSON PluginResponse.
 * InitService must be called first: it records the Unity object and method to reply to, and builds
 * the shared static PayPalConfiguration from a JSON info string. BuyProduct then starts
 * PayPalService and opens PaypalActivity with that configuration and a payment for the first
 * listed product. PaypalActivity passes the result to PurchaseFinished, which closes the activity
 * by broadcast, converts the result into a response and stops the service. Every reply goes
 * through UnitySendMessage, which drops it while no reply target is set.
 */
package com.talrilin.paypal.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talrilin.paypal.util.PluginResponse;
import com.talrilin.paypal.util.Product;
import com.talrilin.paypal.util.Purchase;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaypalPlugin
{
    public static final String TAG = "Unity";
	
	private static final String KEY_PRODUCTS = "products";
	private static final String KEY_SECRETKEY = "secret_key";
	public static final int RC_REQUEST = 9796;
    private static final String REQUEST_CODE = "rc";
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    public static final int REQUEST_CODE_PROFILE_SHARING = 3;
	private static final String KEY_ENVIRONMENT_TYPE = "env_type";
	private static final String KEY_IS_DEBUG = "is_debug";
	private static final String KEY_TYPE = "type";
	private static final String KEY_BUSINESS_CARD = "business_card";
	private static final String KEY_REMEMBER_USER = "remember_user";
	private static final String KEY_MERCAHNT_PRIVACY_POLICY_URL = "merchant_privacy_policy_url";
	private static final String KEY_MERCHANT_USER_AGREEMENT_URL = "merchant_user_agreement_url";
	
	private static final String ERROR_MANDATORY_FIELD_MISSING = "Mandatory field is missing.";
	
	
    private static PaypalPlugin _instance;
    /**
     * BuyProduct sets this to true just before it starts a purchase.
     */
    public static boolean sendRequest = false;

    /**
     * This is static and shared across calls. InitService writes it and BuyProduct reads and
     * changes it. If BuyProduct runs before InitService has succeeded, it finds null here. The
     * acceptCreditCards call then throws, and the outer catch reports status 800.
     */
    private static PayPalConfiguration config = null;
    
    /**
     * These are response types. Only IAB_INIT_RES and IAB_PURCHASE_RES are sent by this class.
     */
    private static final int IAB_INIT_RES = 1;
    private static final int IAB_PRODUCT_RES = 2;
    private static final int IAB_PURCHASE_RES = 3;
    private static final int IAB_CONSUME_RES = 4;
    /**
     * Set from the info JSON in InitService. PaypalActivity also reads it to decide whether to
     * log.
     */
    public Boolean isDebug = false;
    private String unityComponent = null;
    private String unityCallback = null;

    public static synchronized PaypalPlugin instance()
    {
        Log.i(TAG, "Received");
    	if(_instance == null)
            _instance = new PaypalPlugin();
        return _instance;
    }
    
    /**
     * init billing service
     * @param gameObjectName Unity game object to send message from plugin
     * @param callbackMethod Method name to call
     * @param info JSON string as argument: {"secret_key":"your secret key
     * from developer center here","env_type":"SANDBOX or PRODUCTION","is_debug":"true or
     * false","remember_user":"true or false"}
     */
	public void InitService(String gameObjectName, String callbackMethod,
			String info)
	{
		// If either name is null or empty, the method returns without sending anything, because
		// there is no target to reply to. Any earlier target is kept.
		if (gameObjectName != null && gameObjectName.length() > 0
				&& callbackMethod != null && callbackMethod.length() > 0)
		{
			unityComponent = gameObjectName;
			unityCallback = callbackMethod;
		}
		else
			return;

		PluginResponse response = null;
		String secretKeyString = null;
		String environmrntType = null;
		Boolean isRememberUser = false;
		
		try
		{
			// Each of the four keys is required. A missing key, or a value that org.json cannot
			// read as the requested type, throws here and produces status 800 with the exception's
			// message.
			JSONObject infoObj = new JSONObject(info);
			secretKeyString = infoObj.getString(KEY_SECRETKEY);
			environmrntType = infoObj.getString(KEY_ENVIRONMENT_TYPE);
			isDebug = infoObj.getBoolean(KEY_IS_DEBUG);
			isRememberUser = infoObj.getBoolean(KEY_REMEMBER_USER);
		}
		catch (JSONException e)
		{
			if (isDebug)
				e.printStackTrace();
			response = new PluginResponse(IAB_INIT_RES, 800);
			response.SetMessage(e.getMessage());
			UnitySendMessage(response);
			return;
		}
		// An empty secret key gives status 800. The environment string is not checked here; it is
		// passed to the SDK unchanged.
		if (secretKeyString != null && secretKeyString.length() > 0)
		{
			config = new PayPalConfiguration()
			        .environment(environmrntType)
			        .clientId(secretKeyString)
			        .rememberUser(isRememberUser);
			
			if (config != null)
			{
				if (isDebug)
					Log.i(TAG, "config is not null");
				response = new PluginResponse(IAB_INIT_RES,
						200);
			}
			else
			{
				response = new PluginResponse(IAB_INIT_RES,
						802);
				response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
			}
		}
		else
		{
			response = new PluginResponse(IAB_INIT_RES,
					800);
			response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
		}
		if (response != null)
			UnitySendMessage(response);
	}
    
	/**
	 * The response is logged before the target check, so in debug mode it is logged even when it
	 * cannot be delivered.
	 */
	public void UnitySendMessage(PluginResponse response)
	{
		if (isDebug)
			Log.i(TAG, "Plugin result " + response.toJSONString());
		if(unityComponent != null && unityCallback != null && response != null)
			UnityPlayer.UnitySendMessage(unityComponent, unityCallback, response.toJSONString());
	}
	
	/**
	 * Expects {"products":[...],"business_card":true|false}. Only the first product is bought. An
	 * empty list starts nothing and sends no response. A null info gives status 800 with the
	 * mandatory-field message.
	 */
	public void BuyProduct(String info)
	{
		if(isDebug)
			Log.i(TAG, "BuyProduct info : " + info);
		if(info != null)
		{
			Boolean isBusinessCard = false;
			try
			{
				JSONObject jsonObj = new JSONObject(info);
				JSONArray jsonArray = jsonObj.getJSONArray(KEY_PRODUCTS);
				List<Product> productList = Product.toProductList(jsonArray);
				if(!productList.isEmpty())
				{
					Product product = productList.get(0);
					try
					{
						// acceptCreditCards changes the shared static config, so the setting
						// carries over to later purchases.
						isBusinessCard = jsonObj.getBoolean(KEY_BUSINESS_CARD);
						config.acceptCreditCards(isBusinessCard);
					}
					catch(JSONException e)
					{
						if(isDebug)   
							e.printStackTrace();
		    			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
		    			response.SetMessage(e.getMessage());
		    			UnitySendMessage(response);
						return;
					}
					sendRequest = true;
			    	
					// The service is started with the same config before the activity opens.
					// PurchaseFinished stops it.
					Intent serviceIntent = new Intent(UnityPlayer.currentActivity, PayPalService.class);
					serviceIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
					UnityPlayer.currentActivity.startService(serviceIntent);
					
					PayPalPayment thingToBuy = getPaypalPaymantObject(product, PayPalPayment.PAYMENT_INTENT_SALE);
					
					Intent intent = new Intent(UnityPlayer.currentActivity, PaypalActivity.class);
					intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
					intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
					intent.putExtra(REQUEST_CODE, REQUEST_CODE_PAYMENT);
					UnityPlayer.currentActivity.startActivity(intent);
				}
			}
			catch(Exception e)
			{
				if(isDebug)
					e.printStackTrace();
    			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
    			response.SetMessage(e.getMessage());
    			UnitySendMessage(response);
			}
		}
		else
		{
			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
			response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
			UnitySendMessage(response);
		}
		
	}
	
	/**
	 * Converts the product's price string exactly, so "4.99" becomes BigDecimal 4.99 with no
	 * floating-point rounding. A string that is not a number throws NumberFormatException to the
	 * caller. A null product gives null.
	 */
	private PayPalPayment getPaypalPaymantObject(Product product, String paymentIntent)
	{
		PayPalPayment payment = null;
        if(product != null)
        {
        	payment = new PayPalPayment(new BigDecimal(product.GetPrice()),
        			product.GetCurrencyCode(), product.GetTitle(), paymentIntent);
        }
        else if(isDebug)
    		Log.i(TAG, "Product is null");
        
        return payment;
	}
	
	/**
	 * Called by PaypalActivity with the SDK's result.
	 */
	public void PurchaseFinished(int requestCode, int resultCode, Intent data)
    { 
    	if(isDebug)
    		Log.i(TAG, "PurchaseFinished");
    	// The broadcast is sent first, so PaypalActivity closes whatever the outcome.
    	UnityPlayer.currentActivity.sendBroadcast(new Intent(PaypalActivity.ACTION_FINISH));
    	if(requestCode == REQUEST_CODE_PAYMENT)
       	{
    		// If the result is OK but has no confirmation, nothing is sent to Unity.
    		if(resultCode == Activity.RESULT_OK)
    		{
    			PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null)
                {
                    try
                    {
                    	if(isDebug)
                    	{
	                        Log.i(TAG, confirm.toJSONObject().toString(4));
	                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                    	}
                    	// The receipt combines the confirmation JSON and the payment JSON, and
                    	// becomes the only product in a status 200 response.
                    	Purchase receipt = new Purchase(confirm.toJSONObject(), confirm.getPayment().toJSONObject());
	    				PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 200);
	    				response.AddPurchasedProduct(receipt);
	    				UnitySendMessage(response);

                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "an extremely unlikely failure occurred: ", e);
	    				PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
	    				response.SetMessage(e.getMessage());
	    				UnitySendMessage(response);
                    	
                    }
                }
    		}	
    		else if(resultCode == Activity.RESULT_CANCELED)
    		{
    			if(isDebug)
    			{	
    				Log.i(TAG, "The user canceled.");
    			}
    			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
   				response.SetMessage("The user canceled.");
   				UnitySendMessage(response);
    		}
    		else if(resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
    		{
    			if(isDebug)
    				Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
    			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
   				response.SetMessage("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
   				UnitySendMessage(response);
    		}
       	}	
    	// Stopping the service here matches the startService call in BuyProduct, and it runs for
    	// every outcome.
    	UnityPlayer.currentActivity.stopService(new Intent(UnityPlayer.currentActivity, PayPalService.class));
    }
}
