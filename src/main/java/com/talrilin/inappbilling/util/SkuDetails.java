/*
 * Parses one product's JSON once, in the constructor; the getters return what it read.
 */
package com.talrilin.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the store's JSON.
 */
public class SkuDetails {
	String mSku;
	String mType;
	String mPrice;
	String mCurrencyCode;
	String mTitle;
	String mDescription;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// optString gives an empty string for a missing field, so only invalid JSON throws. "type"
		// falls back to the item type passed in.
		mSku = o.optString("productId");
		mType = o.optString("type", itemType);
		mPrice = o.optString("price");
		mCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getCurrencyCode() { return mCurrencyCode; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
