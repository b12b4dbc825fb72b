/*
 * Collects the outcome of one billing call (a response type, a status code, an optional message,
 * and lists of valid products, invalid product ids and purchases) and turns it into one JSON
 * string. Callers build it with the constructor, fill it through the Add and Set methods, then
 * call toJSONString. toJSONString hands each list to Product.toJSONArray,
 * Product.toJSONStringArray or Purchase.toJSONArray. The Add methods skip null entries, so a list
 * stays null until its first real entry, and the serializer and GetReceips treat a null list and
 * an empty one alike.
 */
package com.talrilin.inappbilling.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResponse {
	int response_type = 0;
	int status_code = 0;
	
	/**
	 * The three lists stay null until something is added, so toJSONString can leave out the
	 * "products" object when none was ever filled.
	 */
	List<Product> valid_products = null;
	List<String> invalid_products = null;
	List<Purchase> purchased = null;
	String message = null;
	
	public PluginResponse(int response_type, int status_code)
	{
		this.response_type = response_type;
		this.status_code = status_code;
	}
	
	public void SetMessage(String message)
	{
		this.message = message;
	}
	
	public void AddPurchasedProduct(Purchase purchase)
	{
		if( purchase != null )
		{
			if( purchased == null )
				purchased = new ArrayList<Purchase>();
			purchased.add(purchase);
		}
	}
	public void AddValidProduct(Product product)
	{
		if( product != null )
		{
			if( valid_products == null )
				valid_products = new ArrayList<Product>();
			valid_products.add(product);
		}
	}
	public void AddInValidProduct(String productId)
	{
		if( productId != null && productId.length() > 0 )
		{
			if( invalid_products == null )
				invalid_products = new ArrayList<String>();
			
			invalid_products.add(productId);
		}
	}
	
	/**
	 * Keeps the caller's list itself and replaces any ids added before; null or empty input leaves
	 * the current list as it is.
	 */
	public void SetInValidProduct(List<String> productIds)
	{
		if( productIds != null && !productIds.isEmpty() )
		{
			invalid_products = productIds;
		}
	}

	/**
	 * Returns null when nothing was purchased, otherwise the text of a JSON array of the purchases
	 * in the shape of Purchase.toJSONObject.
	 */
	public String GetReceips()
	{
		String json = null;
		if( purchased != null && !purchased.isEmpty())
		{
			json = Purchase.toJSONArray(purchased).toString();
		}
		return json;
	}
	
	/**
	 * For example, type 1, status 0 and one invalid id "a" give
	 * {"response_type":1,"status_code":0,"products":{"invalid":["a"]}}.
	 */
	public String toJSONString()
	{
		Log.i("UnityP","PluginResponse = toJSONString called" );
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(KEY_RETURN_TYPE,response_type);
			jsonObj.put(KEY_STATUS_CODE, status_code);

			// The "products" object is written once any list exists, but only its non-empty lists
			// get keys; the empty checks matter because the toJSONArray helpers return null for an
			// empty list.
			if( valid_products != null || invalid_products != null || purchased != null )
			{
				
				JSONObject o = new JSONObject();
				if( valid_products != null && !valid_products.isEmpty() )
					o.put(KEY_VALID, Product.toJSONArray(valid_products));
				
				if( invalid_products != null && !invalid_products.isEmpty() )
					o.put(KEY_INVALID, Product.toJSONStringArray(invalid_products));
				
				
				if( purchased != null && !purchased.isEmpty() )
					o.put(KEY_PURCHASED, Purchase.toJSONArray(purchased));
				
				jsonObj.put(KEY_PRODUCTS, o);
			}
			
			// With no message set the "message" key is left out entirely.
			if( this.message != null )
				jsonObj.put(KEY_MESSAGE,message);
			
		} catch (JSONException e) {
			// On a JSONException the keys put so far are still returned.
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
    private static final String KEY_RETURN_TYPE = "response_type";
    private static final String KEY_STATUS_CODE = "status_code";
    private static final String KEY_MESSAGE = "message";
    
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_VALID = "valid";
    private static final String KEY_INVALID = "invalid";
    private static final String KEY_PURCHASED = "receipts";
	
	
	

}
