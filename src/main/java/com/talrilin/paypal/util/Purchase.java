/*
 * Builds a purchase record from a payment response in JSON, keeping the raw text and copying a few
 * fields from its response object. It writes these back out under its own key names for
 * PluginResponse's receipts array. Both constructors read the same four fields from "response" and
 * differ only in where the package name comes from and how the raw text is kept.
 */
package com.talrilin.paypal.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
		private static final String KEY_PURCHASE_TIME = "purchase_time";
	    private static final String KEY_ORDER_ID = "order_id";
	    private static final String KEY_PACKAGE_NAME = "product_name";
	    private static final String KEY_PRODUCT_ID = "product_id";
	    private static final String KEY_PURCHASE_STATE = "purchase_state";
	    private static final String KEY_PAYLOAD = "payload";
	    private static final String KEY_TYPE = "type";
	    private static final String KEY_PURCHASE_TOKEN = "token";
	    
	    private static final String KEY_PURCHASE_SIGNATURE = "signature";
	    
	    
	    /**
	     * Only mItemType, mPackageName, mPurchaseTime, mPurchaseState, mToken and mOriginalJson
	     * are assigned in this class; the rest stay null.
	     */
	    String mItemType;
	    String mOriginalJson;
	    String mOrderId;
	    String mPackageName;
	    String mSku;
	    String mPurchaseTime;
	    String mPurchaseState;
	    String mDeveloperPayload;
	    String mToken;
	    String mSignature;

	    // Receives full response JSON Object
	    public Purchase(String jsonPurchaseInfo)
	            throws JSONException {
	        // The text must be a JSON object, or the JSONObject constructor throws JSONException
	        // to the caller; a missing "response" or "client" object just leaves its fields null.
	        mOriginalJson = jsonPurchaseInfo;
	        JSONObject o = new JSONObject(mOriginalJson);
	       
	        JSONObject receipt = o.optJSONObject("response");
	        JSONObject client = o.optJSONObject("client");
	        
	        
	        if(client!=null)
	        {
	        	mPackageName = client.optString(KEY_PACKAGE_NAME);
	        }
	        if(receipt!=null)
	        {
		        // Maps the response's create_time, state, id and intent to purchase time, state,
		        // token and item type; optString gives an empty string for any missing key.
		        mPurchaseTime = receipt.optString("create_time");	
		        mPurchaseState = receipt.optString("state");
		        mToken = receipt.optString("id");	
		        mItemType = receipt.optString("intent");
	        }
	    }

	    public Purchase(JSONObject purchaseInfo, JSONObject paymentInfo)
	            throws JSONException {
	        // Keeps a copy pretty-printed with four-space indentation rather than the caller's
	        // text; purchaseInfo must not be null.
	        mOriginalJson = purchaseInfo.toString(4);
	        JSONObject receipt = purchaseInfo.optJSONObject("response");
	        
	        if(paymentInfo!=null)
	        {
	        	// Here the package name comes from the payment info's short_description rather
	        	// than from a client object.
	        	mPackageName = paymentInfo.optString("short_description");
	        }
	        if(receipt!=null)
	        {
		        mPurchaseTime = receipt.optString("create_time");	
		        mPurchaseState = receipt.optString("state");
		        mToken = receipt.optString("id");	
		        mItemType = receipt.optString("intent");
	        }
	    }

	    public String getItemType() {
	        return mItemType;
	    }

	    public String getOrderId() {
	        return mOrderId;
	    }

	    public String getPackageName() {
	        return mPackageName;
	    }

	    public String getSku() {
	        return mSku;
	    }

	    public String getPurchaseTime()
	    {
	        return mPurchaseTime;
	    }

	    public String getPurchaseState() {
	        return mPurchaseState;
	    }

	    public String getDeveloperPayload() {
	        return mDeveloperPayload;
	    }

	    public String getToken() {
	        return mToken;
	    }

	    public String getOriginalJson() {
	        return mOriginalJson;
	    }

	    public String getSignature() {
	        return mSignature;
	    }

	    @Override
	    public String toString() {
	        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	    }
	    
	    public JSONObject toJSONObject()
    	{
    		JSONObject jsonObj = new JSONObject();
    		try
    		{
	    		// Null fields, such as order id, sku, payload and signature, are omitted, since
	    		// put with a null value stores no key.
	    		jsonObj.put(KEY_TYPE, mItemType);
	    		jsonObj.put(KEY_ORDER_ID, mOrderId);
	    		jsonObj.put(KEY_PACKAGE_NAME, mPackageName);
	    		jsonObj.put(KEY_PRODUCT_ID, mSku);
	    		jsonObj.put(KEY_PURCHASE_TIME, mPurchaseTime);
	    		jsonObj.put(KEY_PURCHASE_STATE, mPurchaseState);
	    		jsonObj.put(KEY_PAYLOAD, mDeveloperPayload);
	    		jsonObj.put(KEY_PURCHASE_TOKEN, mToken);
	    		jsonObj.put(KEY_PURCHASE_SIGNATURE, mSignature);
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		return jsonObj;
    	}
    	
    	public static JSONArray toJSONArray(List<Purchase> purchaseList)
    	{
    		JSONArray jsonArray = null;
    		// purchaseList must not be null; an empty list yields null, which is why
    		// PluginResponse checks for emptiness before calling.
    		if(!purchaseList.isEmpty())
    		{
    			jsonArray = new JSONArray();
    			for(Purchase purchase:purchaseList)
    			{
    				jsonArray.put(purchase.toJSONObject());
    			}
    		}		
    		return jsonArray;
    	}

}
