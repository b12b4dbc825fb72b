/*
 * startSetup must connect before anything else works: queries, the buy intent and consumes all
 * call mService, which stays null until onServiceConnected sets it, and is null again after
 * dispose or a disconnect. queryInventoryAsync and consumeAsync each start a new thread and post
 * their listener to mHandler, so it runs on the main thread. launchPurchaseFlow keeps the request
 * code, listener and item type in fields, and handleActivityResult, called later from the
 * activity, matches and completes the purchase with them. The negative codes come from this class,
 * the others from the store.
 */
package com.talrilin.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, version 3: binds to it, checks that billing is
 * supported, queries owned purchases and product details, runs the purchase flow and consumes.
 * Every purchase's signature is verified against the app's base64 RSA public key. Queries and
 * consumes run off the main thread; every listener is called on the main thread.
 */
public class IabHelper {
	/**
	 * 0 is the store's OK. The negative codes below are produced by this class and reach IabResult
	 * the same way as the store's.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so runnables posted from the worker threads run their listeners on
	 * the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set by launchPurchaseFlow and read by handleActivityResult. A second launch before the first
	 * result arrives overwrites all three.
	 */
	int mRequestCode;
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept rather than the one passed in, so binding and later
		// unbinding go through the same long-lived context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds to the billing service; the listener hears whether billing v3 is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Support is checked only for the in-app type. A non-zero response, e.g. 3,
					// reaches the listener as that code with the not-supported message.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Billing v3 is not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage limits the bind to the store's own package.
		serviceIntent.setPackage("com.android.vending");
		// When the bind fails, the connection is dropped so that dispose will not unbind it. The
		// listener then hears code 3 at once, on the caller's thread.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Clearing mPurchaseListener makes handleActivityResult return false for every later result.
	 * mService stays null until startSetup connects again.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Asks the store for the owned purchases and, if querySkuDetails, for the details of those and of
	 * moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The blocking service calls run on this thread. The result is posted to mHandler, so the
		// listener runs on the main thread, with an empty or partial inventory when a step failed.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inv);
					// Product details are fetched only when the purchase query returned OK.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, moreSkus);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through the owned in-app purchases. Each call passes the previous page's continuation
	 * token (null for the first page), and the loop stops when the store returns no token or an
	 * empty one. The first non-OK response or unverified signature ends the query with that code,
	 * and the purchases added so far stay in inv.
	 */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are read in step: signature i belongs to purchase data i.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (!verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					return IABHELPER_VERIFICATION_FAILED;
				}
				// Purchases are keyed by SKU in inv, so a later purchase for the same SKU replaces
				// an earlier one.
				inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks for details of the owned SKUs plus any entries of moreSkus not already listed. For
	 * example, owned [a] with moreSkus [a, b] queries [a, b]. With nothing to ask, it returns OK
	 * without calling the store.
	 */
	int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// Each details string is parsed as the in-app type unless its JSON names another. Invalid
		// JSON throws JSONException back to queryInventoryAsync.
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Gets the store's buy intent for sku and starts it for a result; handleActivityResult reads the
	 * answer and hands it to listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = getResponseCode(buyIntentBundle);
			// A non-OK response reaches the listener at once with a null purchase, and the stored
			// fields below keep their old values.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are stored before the store's activity starts, so handleActivityResult can
			// match requestCode and knows which listener and item type to use.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The empty Intent and the zero flags add nothing to the store's own intent. The
			// result comes back to act's onActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/** Returns false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a pending listener, e.g. after a result was already handled or after dispose,
		// the result is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result with the same request code is not
		// handled twice.
		mPurchaseListener = null;
		// A missing data intent counts as a bad response. Otherwise getResponseCode treats a
		// missing RESPONSE_CODE as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: first the activity's result code, then the store's response,
		// then the data and signature. A cancel therefore wins over any response code.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku");
			} else {
				try {
					// The type recorded at launch is stored with the purchase.
					purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes each purchase by its token; the listener gets one result a purchase. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// Consumes run one after another on one worker thread. Results line up with purchases by
		// index, and the listener gets both lists on the main thread.
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// A null or empty token is refused before the store is called.
		if (token == null || token.length() == 0) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
					? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	/** A missing RESPONSE_CODE means OK. */
	static int getResponseCode(Bundle b) {
		// A null bundle, or a value that is not a number (as with a missing key), reads as OK. Any
		// Number subtype, such as Integer or Long, is accepted.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	/** Checks signature against the app's public key; anything that fails to verify is refused. */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and parsed on every call. A bad key, bad base64 or a null
			// argument ends in the catch below and returns false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
