/*
 * Holds store product details, converts them to and from org.json objects, and turns lists of
 * products or product ids into JSON arrays. parsePriceAmount pulls a numeric amount out of a
 * formatted price string. toProductList builds one Product per element of a JSON array through the
 * JSONObject constructor.
 */
package com.talrilin.paypal.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
	private static final String KEY_PRODUCT_ID ="product_id";
	private static final String KEY_TITLE ="title";
	private static final String KEY_PRICE ="price";
	private static final String KEY_DESCRIPTION ="description";
	private static final String KEY_CURRENCY_SYMBOL ="currency_symbol";
	private static final String KEY_CURRENCY_CODE ="currency_code";
	private static final String KEY_TYPE ="type";
	private static final String KEY_PAYLOAD ="payload";
	
	String productId = null;
	String title = null;
	String price = null;
	String description = null;
	String currencySymbol = null;
	String currencyCode = null;
	String type = null;
	String payload = null;
	String localPriceAmount = null;
	
	public Product()
	{
		
	}
	
	public Product(JSONObject jsonObj)
	{
		// product_id is read with getString, which throws when the key is missing, so such a
		// product keeps every field null; the other keys use optString and become empty strings
		// when absent.
		try
		{
			productId = jsonObj.getString(KEY_PRODUCT_ID);
			title= jsonObj.optString(KEY_TITLE);
			price=jsonObj.optString(KEY_PRICE);
			description=jsonObj.optString(KEY_DESCRIPTION);
			currencySymbol=jsonObj.optString(KEY_CURRENCY_SYMBOL);
			currencyCode=jsonObj.optString(KEY_CURRENCY_CODE);
			type=jsonObj.optString(KEY_TYPE);
			payload=jsonObj.optString(KEY_PAYLOAD);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public JSONObject toJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			// Null fields are left out of the object, because JSONObject.put with a null value
			// stores no key; fields filled by the JSON constructor are at least empty strings.
			jsonObj.put(KEY_PRODUCT_ID, productId);
			jsonObj.put(KEY_TITLE, title);
			jsonObj.put(KEY_PRICE, price);
			jsonObj.put(KEY_DESCRIPTION, description);
			jsonObj.put(KEY_CURRENCY_SYMBOL, currencySymbol);
			jsonObj.put(KEY_CURRENCY_CODE, currencyCode);
			jsonObj.put(KEY_TYPE, type);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	public static JSONArray toJSONArray(List<Product> products)
	{
		JSONArray jsonArray = null;
		// products must not be null; an empty list gives null instead of an empty array.
		if(!products.isEmpty())
		{
			jsonArray = new JSONArray();
			for(Product product:products)
			{
				jsonArray.put(product.toJSONObject());
			}
		}		
		return jsonArray;
	}
	
	public static JSONArray toJSONStringArray(List<String> products)
	{
		JSONArray jsonArray = null;
		// Same contract as toJSONArray: a non-null list is required, and an empty one returns
		// null.
		if(!products.isEmpty())
		{
			jsonArray = new JSONArray();
			for(String product:products)
			{
				jsonArray.put(product);
			}
		}
		
		return jsonArray;
	}
	
	public static String parsePriceAmount(String  priceString)
    {
    	// "0" is returned only for a null input; a string with no digits yields an empty string.
    	String amount ="0";
    	
    	if(priceString!=null)
    	{
    		// includeDot becomes true at the first digit. Before that, every non-digit, including
    		// a dot, is skipped; after it, a comma is skipped, a dot is kept and any other
    		// character ends the scan. For example "$1,299.99 USD" gives "1299.99".
    		Boolean includeDot = false;
    		StringBuffer strBuff = new StringBuffer();
	    	for(int i = 0; i < priceString.length(); i++)
	    	{
	    		final char c = priceString.charAt(i);
				
	    		if (Character.isDigit(c))
	    		{
	    			strBuff.append(c);
	    			includeDot = true;
					continue;
				}
				
				if (includeDot && c == '.')
				{
					strBuff.append(c);
					continue;
				}
					
				if (c != ',' && includeDot)
					break;
	    	}
	    	amount = strBuff.toString();
    	}
    		
    	return amount;
    }
	
	public static List<Product> toProductList(JSONArray products)
	{
		List<Product> productList = null;
		if(products!=null && products.length()>0)
		{
			try
			{
				productList = new ArrayList<Product>();
				for(int index=0;index <products.length();index++)
				{
					Log.i("Unity", "Product : " + products.get(index).toString());
					
					// Each element must be a JSONObject; a product without product_id is still
					// added, with all fields null.
					Product product = new Product( (JSONObject)products.get(index) );
					productList.add(product);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return productList;
	}

    public String GetProductId()
    {
    	return productId;
    }

    public String GetPayload()
    {
    	return payload;
    }
    
    public String GetType()
    {
    	return type;
    }
    
    public String GetPrice()
    {
    	return price;
    }
    
    public String GetCurrencyCode()
    {
    	return currencyCode;
    }
    
    public String GetTitle()
    {
    	return title;
    }
}
