/*
 * Collects a response (a type code, a status code, optional valid products, invalid product ids,
 * receipts and a message) and serializes it as one JSON string. Callers create it with the two
 * codes, fill it through the Add and Set methods, then call toJSONString or GetReceips. Product
 * and Purchase turn the list entries into JSON.
 */
package com.talrilin.paypal.util;

import com.talrilin.paypal.plugin.PaypalPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResponse
{
	private static final String KEY_RETURN_TYPE = "response_type";
	private static final String KEY_STATUS_CODE = "status_code";
	private static final String KEY_PRODUCTS = "products";
	private static final String KEY_VALID = "valid";
	private static final String KEY_INVALID = "invalid";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_PURCHASED = "receipts";
	
	int response_type = 0;
	int status_code = 0;
	/**
	 * The three lists start null and are created on first add, so null means nothing was added;
	 * toJSONString relies on that to decide whether to emit the products object.
	 */
	List<Product> valid_products = null;
	List<String> invalid_products = null;
	List<Purchase> purchased = null;
	String message=null;
	
	public PluginResponse(int response_type, int status_code)
	{
		this.response_type = response_type;
		this.status_code = status_code;
	}
	
	public void SetMessage(String message)
	{
		this.message = message;
	}
	
	public  void AddPurchasedProduct(Purchase purchase)
    {
		if(purchase!=null)
		{
			if(purchased==null)
			{
				purchased = new ArrayList<Purchase>();
			}
			purchased.add(purchase);
		}
    }
	
	public void AddValidProduct(Product product)
	{
		if(product!=null)
		{
			if(valid_products==null)
			{
				valid_products = new ArrayList<Product>();
			}
			
			valid_products.add(product);
		}
	}
	
	public void AddInValidProduct(String productId)
	{
		// Null or empty ids are ignored, so this method never adds blank entries to the invalid
		// list.
		if(productId!=null && productId.length()>0)
		{
			if(invalid_products==null)
			{
				invalid_products = new ArrayList<String>();
			}
			
			invalid_products.add(productId);
		}
	}
	
	public void SetInValidProduct(List<String> productIds)
	{
		if(productIds!=null && !productIds.isEmpty())
		{			
			// Stores the caller's list itself, not a copy, and replaces anything added before; a
			// null or empty argument leaves the current list untouched.
			invalid_products = productIds;
		}
	}
	
	public String GetReceips()
	{
		// Returns the receipts as a JSON array string, or null when no purchase was added.
		if(purchased != null && !purchased.isEmpty())
		{
			return Purchase.toJSONArray(purchased).toString();
		}
		return null;
	}
	
	public String toJSONString()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put(KEY_RETURN_TYPE, response_type);
			jsonObj.put(KEY_STATUS_CODE, status_code);
			if(valid_products !=null || invalid_products !=null || purchased!=null)
			{
				JSONObject productJsonObj = new JSONObject();
				if(valid_products !=null && !valid_products.isEmpty())
				{
					productJsonObj.put(KEY_VALID, Product.toJSONArray(valid_products));
				}
				
				if(invalid_products !=null && !invalid_products.isEmpty())
				{
					productJsonObj.put(KEY_INVALID,Product.toJSONStringArray(invalid_products));
				}
				
				if(purchased !=null && !purchased.isEmpty())
				{
					productJsonObj.put(KEY_PURCHASED,Purchase.toJSONArray(purchased));
				}
				
				jsonObj.put(KEY_PRODUCTS, productJsonObj);
				
			}
			if(message!=null)
			{
				jsonObj.put(KEY_MESSAGE, message);
			}
		}
		catch(JSONException e)
		{
			// A JSONException leaves jsonObj with only the keys put before the failure, and its
			// stack trace is printed only when the plugin instance's isDebug flag is set.
			if (PaypalPlugin.instance().isDebug)
                e.printStackTrace();
		}
		return jsonObj.toString();
	}
}
