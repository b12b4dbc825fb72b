/*
 * Holds one purchase record from the store and converts it to the plugin's JSON shape. The
 * three-argument constructor reads the store's purchase JSON, then writes the signature and item
 * type into it under "signature" and "iabType" and keeps that enlarged text as mOriginalJson. The
 * one-argument constructor rebuilds a Purchase from such text, reading each store key first and
 * falling back to the plugin's own key names used by toJSONObject. PluginResponse emits receipts
 * through toJSONArray.
 */
package com.talrilin.inappbilling.util;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	 
	 String mItemType;
	    String mOrderId;
	    String mPackageName;
	    String mSku;
	    long mPurchaseTime;
	    int mPurchaseState;
	    String mDeveloperPayload;
	    String mToken;
	    String mOriginalJson;
	    String mSignature;
	    
	    
	    private static final String KEY_ORDER_ID = "order_id";
	    private static final String KEY_PRODUCT_ID = "product_id";
	    private static final String KEY_PURCHASE_TIME = "purchase_time";
	    private static final String KEY_PURCHASE_STATE = "purchase_state";
	    private static final String KEY_PURCHASE_TOKEN = "token";
	    private static final String KEY_PURCHASE_SIGNATURE = "signature";
	    private static final String KEY_PAYLOAD = "payload";
	    private static final String KEY_PRODUCT_NAME = "product_name";
	    private static final String KEY_TYPE = "type";
	    

	    /**
	     * Throws JSONException when jsonPurchaseInfo is not a JSON object; missing keys give "" or
	     * 0 through the opt getters.
	     */
	    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
	        Log.i("Unity",jsonPurchaseInfo);
	        mItemType = itemType;
	        mOriginalJson = jsonPurchaseInfo;
	        JSONObject o = new JSONObject(mOriginalJson);
	        mOrderId = o.optString("orderId");
	        mPackageName = o.optString("packageName");
	        mSku = o.optString("productId");
	        mPurchaseTime = o.optLong("purchaseTime");
	        mPurchaseState = o.optInt("purchaseState");
	        mDeveloperPayload = o.optString("developerPayload");
	        // Reads "token", falling back to "purchaseToken", then to an empty string.
	        mToken = o.optString("token", o.optString("purchaseToken"));
	        mSignature = signature;
	        // Stored in the JSON so that the one-argument constructor can recover the signature
	        // and item type from getOriginalJson alone.
	        o.put(KEY_PURCHASE_SIGNATURE,signature);
	        o.put("iabType", itemType);
	        mOriginalJson = o.toString();


	    }
	    
	    public Purchase(String jsonPurchaseInfo) throws JSONException
	    {
	        mOriginalJson = jsonPurchaseInfo;
	        JSONObject o = new JSONObject(mOriginalJson);
	        mOrderId = o.optString("orderId",o.optString(KEY_ORDER_ID));
	        // The fallback arguments are evaluated before each lookup, so getString on "payload"
	        // here and below throws JSONException whenever that key is absent, even when
	        // "packageName" or "developerPayload" is present; a missing "packageName" takes the
	        // "payload" value.
	        mPackageName = o.optString("packageName",o.getString(KEY_PAYLOAD));
	        mSku = o.optString("productId",o.optString(KEY_PRODUCT_ID));
	        mPurchaseTime = o.optLong("purchaseTime",o.optLong(KEY_PURCHASE_TIME));
	        mPurchaseState = o.optInt("purchaseState",o.optInt(KEY_PURCHASE_STATE));
	        mDeveloperPayload = o.optString("developerPayload",o.getString(KEY_PAYLOAD));
	        mToken = o.optString("token", o.optString("purchaseToken"));
	        if( mToken == null || mToken.length() <= 0 )
	        	mToken = o.optString("token");
	        mSignature = o.optString("signature",o.optString(KEY_PURCHASE_SIGNATURE));
	        // Item type comes from "iabType", written by the other constructor, or else from
	        // "type", as toJSONObject writes it.
	        mItemType = o.optString("iabType",o.optString(KEY_TYPE));
	        
	    }

	    public String getItemType() { return mItemType; }
	    public String getOrderId() { return mOrderId; }
	    public String getPackageName() { return mPackageName; }
	    public String getSku() { return mSku; }
	    public long getPurchaseTime() { return mPurchaseTime; }
	    public int getPurchaseState() { return mPurchaseState; }
	    public String getDeveloperPayload() { return mDeveloperPayload; }
	    public String getToken() { return mToken; }
	    public String getOriginalJson() { return mOriginalJson; }
	    public String getSignature() { return mSignature; }

	    @Override
	    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
	    
		
		/**
		 * Writes the plugin's key names, with the package name under "product_name" and the
		 * developer payload under "payload"; a null item type or signature leaves its key out,
		 * since put with a null value removes it.
		 */
		public JSONObject toJSONObject()
		{
			JSONObject jsonObj = new JSONObject();
			try {
				
				jsonObj.put(KEY_TYPE, mItemType);
				jsonObj.put(KEY_ORDER_ID, mOrderId);
				jsonObj.put(KEY_PRODUCT_NAME, mPackageName);
				jsonObj.put(KEY_PRODUCT_ID, mSku);
				jsonObj.put(KEY_PURCHASE_TIME, mPurchaseTime);
				jsonObj.put(KEY_PURCHASE_STATE, mPurchaseState);
				jsonObj.put(KEY_PAYLOAD, mDeveloperPayload);
				jsonObj.put(KEY_PURCHASE_TOKEN, mToken);
				jsonObj.put(KEY_PURCHASE_SIGNATURE, mSignature);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}
		
		/**
		 * Returns null for an empty list and throws NullPointerException for a null one, so
		 * PluginResponse checks for emptiness first.
		 */
		public static JSONArray toJSONArray(List<Purchase> purchaseList)
		{
			JSONArray jsonArray = null;
			
			
			if( purchaseList.isEmpty() == false )
			{
			
				jsonArray = new JSONArray();
				for( Purchase p : purchaseList )
				{
					jsonArray.put(p.toJSONObject() );
				}
			}
			
			return jsonArray;
		}
}
