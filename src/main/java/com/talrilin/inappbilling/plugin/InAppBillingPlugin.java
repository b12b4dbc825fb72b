/*
 * Singleton bridge between Unity scripts and an in-app billing helper that reports outcomes to
 * Unity as JSON PluginResponse strings. InitService must run first: it records the Unity object
 * and method names that UnitySendMessage needs, and it builds mHelper with the secret key on the
 * UI thread. GetProducts, BuyProduct and ConsumeProduct then use mHelper, and their asynchronous
 * results arrive in the listener fields, each of which turns the outcome into a response code and
 * sends it. Inventory and purchase results that carry receipts feed straight into ConsumeProduct,
 * and DeInitIabService or DeInitPlugin dispose the helper.
 */
package com.talrilin.inappbilling.plugin;

import android.content.Intent;
import android.util.Log;

import com.talrilin.inappbilling.util.IabHelper;
import com.talrilin.inappbilling.util.IabResult;
import com.talrilin.inappbilling.util.Inventory;
import com.talrilin.inappbilling.util.PluginResponse;
import com.talrilin.inappbilling.util.Product;
import com.talrilin.inappbilling.util.Purchase;
import com.talrilin.inappbilling.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingPlugin {
	public static final String TAG = "UnityP";
	/**
	 * Null until the UI-thread task from InitService runs, and again after DeInitIabService;
	 * GetProducts answers 800 when it is null, while BuyProduct and ConsumeProduct answer 801.
	 */
	private IabHelper mHelper;
	private static InAppBillingPlugin _instance;
    public static final int RC_REQUEST = 9796;
    /**
     * Static flag set true just before BuyProduct starts the billing activity; this class never
     * clears it.
     */
    public static boolean sendRequest = false;
    /**
     * The Unity GameObject and method that UnitySendMessage targets; InitService sets both
     * together, and until then every response is dropped.
     */
    private String unityComponent = null;
    private String unityCallback = null;
    /**
     * IDs from the latest GetProducts call that are still unmatched; GetProductsListener removes
     * each ID it finds details for and reports the rest as invalid. A second GetProducts that runs
     * before the listener replaces this list.
     */
    private List<String> productList = null;
    /**
     * Read from is_debug in InitService; it gates most logging and stack traces.
     */
    private Boolean isDebug = false;

	/**
	 * JSON keys read from the info strings that Unity passes in.
	 */
	private static final String KEY_IAB_SECRETKEY = "secret_key";
	private static final String KEY_IS_DEBUG = "is_debug";
	private static final String KEY_TYPE = "type";
	private static final String KEY_PRODUCTS = "products";

	private static final String ERROR_MANDATORY_FIELD_MISSING = "Mandatory field is missing.";
	private static final String ERROR_IAB_NOT_INITIALIZED = "In-App billing not initialized.";

	/**
	 * The first argument of every PluginResponse, which tells Unity which operation the response
	 * answers.
	 */
	private static final int IAB_INIT_RES = 1;
	private static final int IAB_PRODUCT_RES = 2;
	private static final int IAB_PURCHASE_RES = 3;
	private static final int IAB_CONSUME_RES = 4;

	// Singleton instance
	public static synchronized InAppBillingPlugin instance() {
		// Created lazily on the first call; synchronized so concurrent first calls share one
		// object.
		if (null == _instance) {
			_instance = new InAppBillingPlugin();
		}
		return _instance;
	}

	public IabHelper getHelper() {
		return mHelper;
	}

	/**
	 * Receives the result of the queryInventoryAsync call that GetProducts starts.
	 */
	IabHelper.QueryInventoryFinishedListener GetProductsListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (isDebug)
				Log.i(TAG, "Query inventory finished.");

			// If the helper was disposed while the query ran, the callback ends without sending
			// anything.
			if (mHelper == null)
				return;

			if (isDebug)
				Log.i(TAG, "Query inventory was successful.");
			PluginResponse response = null;
			// On success the response collects owned purchases, valid products and leftover
			// invalid IDs. For example, if Unity asked for a, b and c and the inventory holds
			// details for a and c, then a and c go out as valid, and b, still in productList, goes
			// out as invalid.
			if (result.isSuccess()) {
				response = new PluginResponse(IAB_PRODUCT_RES, 200);
				List<String> iProProductList = null;
				if (inventory != null) {
					iProProductList = inventory.getSkuList();
				}
				if (iProProductList != null && iProProductList.size() > 0) {
					if (isDebug)
						Log.i(TAG, iProProductList.size() + " items fetched.");
					for (String iProProduct : iProProductList) {
						// A SKU can be both owned and detailed, so the two checks run
						// independently.
						if (inventory.hasPurchase(iProProduct)) {
							Purchase purchase = inventory
									.getPurchase(iProProduct);
							response.AddPurchasedProduct(purchase);
						}
						if (inventory.hasDetails(iProProduct)) {
							SkuDetails skuDetails = inventory
									.getSkuDetails(iProProduct);
							Product product = Product.toProduct(skuDetails);
							response.AddValidProduct(product);
							// Removing each matched ID leaves only unknown IDs in productList for
							// the loop below.
							productList.remove(product.GetProductId());
						}
					}
				}
				if (productList != null && !productList.isEmpty()) {
					for (String productID : productList) {
						response.AddInValidProduct(productID);
					}
				}
			} else {
				// Map the billing result code to the plugin's response code
				switch (result.getResponse()) {
				// Any code not listed here, such as 2, maps to 821. The same table, with purchase
				// replies, appears in mPurchaseFinishedListener.
				case -1010:
					response = new PluginResponse(IAB_PRODUCT_RES, 804);
					break;
				case -1009:
					response = new PluginResponse(IAB_PRODUCT_RES, 820);
					break;
				case -1008:
					response = new PluginResponse(IAB_PRODUCT_RES, 811);
					break;
				case IabHelper.IABHELPER_MISSING_TOKEN:
					response = new PluginResponse(IAB_PRODUCT_RES, 803);
					break;
				case IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
					response = new PluginResponse(IAB_PRODUCT_RES, 806);
					break;
				case IabHelper.IABHELPER_USER_CANCELLED:
					response = new PluginResponse(IAB_PRODUCT_RES, 805);
					break;
				case IabHelper.IABHELPER_SEND_INTENT_FAILED:
					response = new PluginResponse(IAB_PRODUCT_RES, 810);
					break;
				case IabHelper.IABHELPER_VERIFICATION_FAILED:
					response = new PluginResponse(IAB_PRODUCT_RES, 802);
					break;
				case IabHelper.IABHELPER_BAD_RESPONSE:
					response = new PluginResponse(IAB_PRODUCT_RES, 809);
					break;
				case IabHelper.IABHELPER_REMOTE_EXCEPTION:
					response = new PluginResponse(IAB_PRODUCT_RES, 808);
					break;
				case -1000:
					response = new PluginResponse(IAB_PRODUCT_RES, 807);
					break;
				case IabHelper.BILLING_RESPONSE_RESULT_OK:
					response = new PluginResponse(IAB_PRODUCT_RES, 818);
					break;
				case 1:
					response = new PluginResponse(IAB_PRODUCT_RES, 819);
					break;
				case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
					response = new PluginResponse(IAB_PRODUCT_RES, 813);
					break;
				case 4:
					response = new PluginResponse(IAB_PRODUCT_RES, 816);
					break;
				case 5:
					response = new PluginResponse(IAB_PRODUCT_RES, 814);
					break;
				case 6:
					response = new PluginResponse(IAB_PRODUCT_RES, 812);
					break;
				case 7:
					response = new PluginResponse(IAB_PRODUCT_RES, 815);
					break;
				case 8:
					response = new PluginResponse(IAB_PRODUCT_RES, 817);
					break;
				default:
					response = new PluginResponse(IAB_PRODUCT_RES, 821);
				}
				// Only failure responses carry the billing result's message; the success path sets
				// none.
				response.SetMessage(result.getMessage());
			}
			UnitySendMessage(response);
			String receipts = response.GetReceips();
			// Unity receives the response above first; any receipts string it yields is consumed
			// at once, without a separate request from Unity.
			if(receipts != null) {
				ConsumeProduct(receipts);
			}
		}
	};

	/**
	 * Handles a finished purchase; BuyProduct never references it, and it is handed out through
	 * getPurchaseFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// ACTION_FINISH is broadcast before any check, so it goes out even when mHelper is
			// null or the purchase failed.
			UnityPlayer.currentActivity
					.sendBroadcast(new Intent(
							InAppBillingActivity.ACTION_FINISH));
			if (isDebug)
				Log.i(TAG, "Purchase finished: " + result.isSuccess());

			// Unlike in the inventory listener, a missing helper is reported here, as 802.
			if (mHelper == null) {
				PluginResponse response = new PluginResponse(IAB_PURCHASE_RES,
						802);
				UnitySendMessage(response);
				return;
			}
			PluginResponse response = null;
			if (result.isSuccess()) {
				response = new PluginResponse(IAB_PURCHASE_RES, 200);
				response.AddPurchasedProduct(purchase);
			} else {
				// Map the billing result code to the plugin's response code
				switch (result.getResponse()) {
				case -1010:
					response = new PluginResponse(IAB_PURCHASE_RES, 804);
					break;
				case -1009:
					response = new PluginResponse(IAB_PURCHASE_RES, 820);
					break;
				case -1008:
					response = new PluginResponse(IAB_PURCHASE_RES, 811);
					break;
				case IabHelper.IABHELPER_MISSING_TOKEN:
					response = new PluginResponse(IAB_PURCHASE_RES, 803);
					break;
				case IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
					response = new PluginResponse(IAB_PURCHASE_RES, 806);
					break;
				case IabHelper.IABHELPER_USER_CANCELLED:
					response = new PluginResponse(IAB_PURCHASE_RES, 805);
					break;
				case IabHelper.IABHELPER_SEND_INTENT_FAILED:
					response = new PluginResponse(IAB_PURCHASE_RES, 810);
					break;
				case IabHelper.IABHELPER_VERIFICATION_FAILED:
					response = new PluginResponse(IAB_PURCHASE_RES, 802);
					break;
				case IabHelper.IABHELPER_BAD_RESPONSE:
					response = new PluginResponse(IAB_PURCHASE_RES, 809);
					break;
				case IabHelper.IABHELPER_REMOTE_EXCEPTION:
					response = new PluginResponse(IAB_PURCHASE_RES, 808);
					break;
				case -1000:
					response = new PluginResponse(IAB_PURCHASE_RES, 807);
					break;
				case IabHelper.BILLING_RESPONSE_RESULT_OK:
					response = new PluginResponse(IAB_PURCHASE_RES, 818);
					break;
				case 1:
					response = new PluginResponse(IAB_PURCHASE_RES, 819);
					break;
				case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
					response = new PluginResponse(IAB_PURCHASE_RES, 813);
					break;
				case 4:
					response = new PluginResponse(IAB_PURCHASE_RES, 816);
					break;
				case 5:
					response = new PluginResponse(IAB_PURCHASE_RES, 814);
					break;
				case 6:
					response = new PluginResponse(IAB_PURCHASE_RES, 812);
					break;
				case 7:
					response = new PluginResponse(IAB_PURCHASE_RES, 815);
					break;
				case 8:
					response = new PluginResponse(IAB_PURCHASE_RES, 817);
					break;
				default:
					response = new PluginResponse(IAB_PURCHASE_RES, 821);
				}
				response.SetMessage(result.getMessage());
			}
			UnitySendMessage(response);
			String receipts = response.GetReceips();
			if(receipts != null) {
				ConsumeProduct(receipts);
			}
		}
	};
	
	public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
		return mPurchaseFinishedListener;
	}
	
	/**
	 * Sends one IAB_CONSUME_RES per batch from ConsumeProduct. Matching list sizes give 200 even
	 * when some items failed, because per-item results are only logged in debug mode; a size
	 * mismatch gives 802.
	 */
	IabHelper.OnConsumeMultiFinishedListener ConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			if(isDebug)
				Log.i(TAG, "consumed : " + results.size() );
			PluginResponse response = null;
			if(results.size() == purchases.size()) {
				response = new PluginResponse(IAB_CONSUME_RES, 200);
				for(int i=0; i<results.size(); i++) {
					if(results.get(i).isSuccess()) {
						if(isDebug)
							Log.i(TAG, "Consumed Success : "+purchases.get(i).getPackageName());
					} else {
						if(isDebug)
							Log.i(TAG, "Consumed Failed : "+purchases.get(i).getPackageName());						
					}
				}
			} else {
				response = new PluginResponse(IAB_CONSUME_RES, 802);				
			}
			UnitySendMessage(response);
		}
	};
	
	/**
	 * Only drops the singleton, so the next instance() call builds a fresh object; the old object
	 * keeps mHelper and the Unity names.
	 */
	public void DeInitService() {
		_instance = null;
	}

	/**
	 * info must be a JSON object holding secret_key and is_debug.
	 */
	public void InitService(String gameObjectName, String callbackMethod, String info) {

		// With either name empty nothing could be sent back, so the method returns silently.
		if (gameObjectName != null && gameObjectName.length() > 0
				&& callbackMethod != null && callbackMethod.length() > 0) {
			unityComponent = gameObjectName;
			unityCallback = callbackMethod;		
		} else {
			return;
		}
		
		String secretKeyString = null;
		try {
			JSONObject infoObj = new JSONObject(info);
			secretKeyString = infoObj.getString(KEY_IAB_SECRETKEY);
			// getBoolean throws when is_debug is missing, but secret_key has already been read by
			// then, so the error is reported as 800 and setup still goes on with that key.
			isDebug = infoObj.getBoolean(KEY_IS_DEBUG);
		} catch (JSONException e) {
			if (isDebug)
				e.printStackTrace();
			// If secret_key is missing or info is not JSON, this 800 is followed by the
			// mandatory-field 800 below.
			PluginResponse response = new PluginResponse(IAB_INIT_RES, 800);
			response.SetMessage(e.getMessage());
			UnitySendMessage(response);
		}
		
		if (secretKeyString == null || secretKeyString.length() <= 0) {
			PluginResponse response = new PluginResponse(IAB_INIT_RES, 800);
			response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
			UnitySendMessage(response);
			return;
		}
		final String secretKey = secretKeyString;
		// Calls that arrive before this UI-thread task runs find mHelper still null.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {
				
				mHelper = new IabHelper(UnityPlayer.currentActivity, secretKey);
				
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (isDebug)
							Log.i(TAG, "Setup finished.");
						PluginResponse response = null;
						// Setup maps only to 200 or 802, and the billing result's message is
						// attached in both cases.
						if (result.isSuccess()) {
							response = new PluginResponse(IAB_INIT_RES, 200);
						} else {
							response = new PluginResponse(IAB_INIT_RES, 802);
						}
						response.SetMessage(result.getMessage());
						UnitySendMessage(response);
					}
				});
			}

		});

	}

	/**
	 * Without both Unity names the response is discarded; when it is sent, its JSON is also logged
	 * regardless of isDebug.
	 */
	public void UnitySendMessage(PluginResponse response) {
		if (unityComponent != null && unityCallback != null && response != null) {
			Log.i(TAG, "\tUnitySendMessage : "
					+ response.toJSONString());
			UnityPlayer.UnitySendMessage(unityComponent, unityCallback,
					response.toJSONString());
		}
	}

	/**
	 * iProSkuStr must be a JSON object with a products array; each element becomes a Product, and
	 * its ID is queried when present.
	 */
	public void GetProducts(final String iProSkuStr) {
		if (isDebug)
			Log.i(TAG, "\tGetProducts = called = " + iProSkuStr);
		if (mHelper == null || iProSkuStr == null || unityComponent == null
				|| unityCallback == null) {
			PluginResponse response = new PluginResponse(IAB_PRODUCT_RES, 800);
			response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
			UnitySendMessage(response);
			return;
		}
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {
				// productList is rebuilt right before the query so that GetProductsListener
				// matches against this request's IDs.
				productList = new ArrayList<String>();
				ArrayList<String> skuList = new ArrayList<String>();
				try {
					JSONObject jsonObj = new JSONObject(iProSkuStr);
					if (jsonObj != null) {
						JSONArray jsonArr = jsonObj.getJSONArray(KEY_PRODUCTS);
						for (int i = 0; i < jsonArr.length(); i++) {
							Product product = new Product(
									jsonArr.getJSONObject(i));
							// Elements without an ID are skipped, so they are neither queried nor
							// reported as invalid.
							if (product != null && product.GetProductId() != null) {
								skuList.add(product.GetProductId());
								productList.add(product.GetProductId());
							}
						}
					}
					if (isDebug)
						Log.i(TAG, "calling FetchInAppProducts...");

					// The query is asynchronous; its result, including any error code, arrives in
					// GetProductsListener.
					mHelper.queryInventoryAsync(true, skuList, GetProductsListener);
				} catch (JSONException e) {
					PluginResponse response = new PluginResponse(
							IAB_PRODUCT_RES, 800);
					response.SetMessage(e.getMessage());
					UnitySendMessage(response);
				} catch (Exception e) {
					PluginResponse response = new PluginResponse(
							IAB_PRODUCT_RES, 800);
					response.SetMessage(e.getMessage());
					UnitySendMessage(response);

				}
			}
		});
	}

	/**
	 * On success nothing is sent to Unity from this method; only the checks and errors below
	 * produce responses.
	 */
	public void BuyProduct(final String info) {
		// The helper is checked before the input, so an uninitialised plugin answers 801 even when
		// info is null.
		if (getHelper() == null) {
			if (isDebug)
				Log.i(TAG, "iabhelper UnityPlugin not initialized!");
			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 801);
			response.SetMessage(ERROR_IAB_NOT_INITIALIZED);
			UnitySendMessage(response);
			return;
		}
		if (info == null) {
			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
			response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
			UnitySendMessage(response);
			return;
		}
		try {
			JSONObject infoObj = new JSONObject(info);
			JSONArray jsonArray = infoObj.getJSONArray(KEY_PRODUCTS);
			// This local list shadows the field, so the IDs pending for GetProducts are untouched.
			List<Product> productList = Product.toProductList(jsonArray);
			// An empty products array returns without any response to Unity.
			if (productList.isEmpty())
				return;
			// Get first item
			Product product = productList.get(0);

			if (isDebug)
				Log.i(TAG, " invloke activity to buy.");

			// The activity receives the SKU, an inapp flag of true and the product's payload as
			// extras.
			sendRequest = true;
			Intent intent = new Intent(UnityPlayer.currentActivity,
					InAppBillingActivity.class);
			intent.putExtra("sku", product.GetProductId());
			intent.putExtra("inapp", true);
			intent.putExtra("developerPayload", product.GetPayload());
			UnityPlayer.currentActivity.startActivity(intent);

		} catch (Exception e) {
			if (isDebug) {
				e.printStackTrace();
			}
			PluginResponse response = new PluginResponse(IAB_PURCHASE_RES, 800);
			response.SetMessage(e.getMessage());
			UnitySendMessage(response);
		}
	}

	/**
	 * purchaseInfo must be a JSON array of strings, each parsed into a Purchase; the whole batch
	 * goes to the helper in one consumeAsync call.
	 */
	public void ConsumeProduct(final String purchaseInfo) {
		if(isDebug)
			Log.i(TAG, "purchaseInfo " + purchaseInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				// The helper is checked inside the UI-thread task, at run time rather than at call
				// time.
				if (getHelper() == null) {
					if (isDebug)
						Log.i(TAG, "iabhelper UnityPlugin not initialized!");
					PluginResponse response = new PluginResponse(IAB_CONSUME_RES, 801);
					response.SetMessage(ERROR_IAB_NOT_INITIALIZED);
					UnitySendMessage(response);
					return;
				}
				// A null purchaseInfo ends the task without any response.
				if (purchaseInfo != null) {
					try {
						
						JSONArray jsonArr = new JSONArray(purchaseInfo);
						// An empty array is reported as 800 and nothing is consumed.
						if(jsonArr != null && jsonArr.length() > 0) {
							List<Purchase> pInfoList = new ArrayList<Purchase>();
							for(int i=0;i<jsonArr.length();i++) {
								Purchase pInfo = new Purchase(jsonArr.getString(i));
								if(isDebug)
									Log.i(TAG, "purchaseInfo " + purchaseInfo);
								pInfoList.add(pInfo);
								if (isDebug)
									Log.i(TAG, "Consumed " + pInfo.getSku());
							}
							mHelper.consumeAsync(pInfoList, ConsumeMultiFinishedListener);
						} else {
							PluginResponse response = new PluginResponse(IAB_CONSUME_RES, 800);
							response.SetMessage(ERROR_MANDATORY_FIELD_MISSING);
							UnitySendMessage(response);
						}
					} catch (Exception e) {
						// One unparsable element stops the loop before consumeAsync, so none of
						// the batch is consumed.
						if (isDebug)
							e.printStackTrace();
						PluginResponse response = new PluginResponse(
								IAB_CONSUME_RES, 800);
						response.SetMessage(e.getMessage());
						UnitySendMessage(response);
					}
				}
			}	
		});
	}

	/**
	 * Disposes the helper first, then drops the singleton; any Throwable from the teardown is only
	 * printed.
	 */
	public void DeInitPlugin() {
		DeInitIabService();
		try {
			_instance = null;
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing once mHelper is null; afterwards BuyProduct and ConsumeProduct answer 801 until
	 * InitService builds a new helper.
	 */
	public void DeInitIabService() {
		if (mHelper != null){
			mHelper.dispose();
			mHelper = null;
		}
		
	}
}
