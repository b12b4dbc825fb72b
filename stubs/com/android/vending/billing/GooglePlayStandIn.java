// Stand-in for Google Play's billing service, a host program that is not rebuilt here. It answers
// unpaid: billing is supported, details come only for the products put in its catalog, nothing is
// owned unless a test's own call adds it, its buy screen's answer is a cancel (played by whoever
// runs it), and consuming what it does not hold answers item-not-owned. Tests and the example
// register it with Robolectric for the billing service's bind intent, as a device with the store.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BUY_SCREEN = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> catalog = new LinkedHashMap<String, String>();
    /** Purchase token to {purchase data, signature, sku}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public GooglePlayStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String title, String price, String currencyCode)
            throws JSONException {
        catalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("description", title).put("price", price)
                .put("price_currency_code", currencyCode).toString());
    }

    /** Only a test's own call makes a purchase owned. */
    public void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseData);
        owned.put(purchase.getString("purchaseToken"),
                new String[] { purchaseData, signature, purchase.getString("productId") });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) {
                details.add(catalog.get(sku));
            }
        }
        Bundle reply = response(RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!catalog.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(ACTION_BUY_SCREEN).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle reply = response(RESULT_OK);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[2]);
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle reply = response(RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", code);
        return reply;
    }
}
