/*
 * Holds one store product's id, title, price, description, currency and type, and moves it between
 * a store SkuDetails (toProduct), a JSON object (the JSONObject constructor and toJSONObject) and
 * lists (toJSONArray, toJSONStringArray, toProductList). toProduct turns the store's display price
 * into a plain decimal amount through parsePriceAmount and looks up the currency symbol from the
 * currency code. The same key constants are used for reading and writing, so toJSONObject output
 * can be read back by the JSONObject constructor.
 */
package com.talrilin.inappbilling.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PRICE = "price";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PAYLOAD = "payload";
	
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

	/**
	 * Every field is read with optString, so a missing key gives an empty string rather than null.
	 */
	public Product(JSONObject jsonObj)
	{
		productId  = jsonObj.optString(KEY_PRODUCT_ID);
		title = jsonObj.optString(KEY_TITLE);
		price =  jsonObj.optString(KEY_PRICE);
		description = jsonObj.optString(KEY_DESCRIPTION);
		currencySymbol = jsonObj.optString(KEY_CURRENCY_SYMBOL);
		currencyCode = jsonObj.optString(KEY_CURRENCY_CODE);
		type = jsonObj.optString(KEY_TYPE);
		payload = jsonObj.optString(KEY_PAYLOAD);
	}
	
	public JSONObject toJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so fields still null, as after the
			// no-argument constructor, are left out of the object.
			jsonObj.put(KEY_PRODUCT_ID, productId);
			jsonObj.put(KEY_TITLE, title);
			jsonObj.put(KEY_PRICE, price);
			jsonObj.put(KEY_DESCRIPTION, description);
			jsonObj.put(KEY_CURRENCY_SYMBOL, currencySymbol);
			jsonObj.put(KEY_CURRENCY_CODE, currencyCode);	
			jsonObj.put(KEY_TYPE, type);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 * Returns null, not an empty array, for an empty list, and throws NullPointerException for a
	 * null list, so callers check for emptiness first.
	 */
	public static JSONArray toJSONArray(List<Product> products)
	{
		JSONArray jsonArray = null;
		
		
		if( products.isEmpty() == false )
		{
		
			jsonArray = new JSONArray();
			for( Product p : products )
			{
				jsonArray.put(p.toJSONObject() );
			}
		}
		
		return jsonArray;
	}
	
	/**
	 * Same contract as toJSONArray, for plain id strings.
	 */
	public static JSONArray toJSONStringArray(List<String> products)
	{
		JSONArray jsonArray = null;
		
		
		if( products.isEmpty() == false )
		{
		
			jsonArray = new JSONArray();
			for( String p : products )
			{
				jsonArray.put(p );
			}
		}
		
		return jsonArray;
	}

	
	public static Product toProduct(SkuDetails sku)
	{
		Product p = new Product();
		p.productId = sku.getSku();
		p.title = sku.getTitle();
		
		// price holds the parsed amount, such as "9.99", not the store's display string.
		p.price = Product.parsePriceAmount( sku.getPrice());
		
		p.description = sku.getDescription();
		p.currencyCode = sku.getCurrencyCode();
		p.type = sku.getType();
		
		// The symbol is the one US English gives; the process's default locale is left as it is.
		// An unknown currency code throws IllegalArgumentException, and a null code throws
		// NullPointerException.
		Currency c = Currency.getInstance(p.currencyCode);
		
		Log.i("Unity" , c.getSymbol( Locale.US ) );
		p.currencySymbol = c.getSymbol( Locale.US );

		
		return p;
	}
	
	// Keeps digits, '.' and ',', skips spaces after a digit, and stops at the first other character
	// after a digit. The last '.' or ',' is the decimal mark unless three digits follow it.
	public static String parsePriceAmount(String priceString)
	{
		// For example, "$1,234.56" gives "1234.56", "US$ 9.99" gives "9.99", "1.234,56 €" and
		// "1 234,56 €" give "1234.56", and "¥1,234" gives "1234". Input with no digits gives "",
		// and null input gives "0".
		Log.i("Unity" , "Parsed amount Input " + priceString  );
		
		if( priceString != null )
		{
			StringBuffer strBuff = new StringBuffer();
			
			// Stays false until the first digit. Before that, every non-digit, including '.' and
			// ',', is dropped.
			Boolean includeDot = false;
			for(int i=0;i<priceString.length();i++)
			{
				char c = priceString.charAt(i);
				Log.i("Unity" , "loop char = " + c  );
				if( Character.isDigit( c ) )
				{
					strBuff.append(c);
					includeDot = true;
					Log.i("Unity" , "added = " + c  );
				}
				else if( (includeDot == true) && ( c == '.' || c == ',' ) )
				{
					strBuff.append('.');
					Log.i("Unity" , "added = " + c  );
				}
				else if( c ==  ',' || Character.isSpaceChar( c ) )
				{
					Log.i("Unity" , "Skiped = " + c  );
					
				}
				else if( includeDot == true )
				{
					Log.i("Unity" , "stoped..."  );
					break;
				}
					
			}
			
			String amount = strBuff.toString();
			int decimalMark = amount.lastIndexOf('.');
			// A difference of 4 means exactly three digits follow the last mark, which is read as
			// thousands grouping: in "1.234" the mark is at index 1 of length 5, so the whole
			// string becomes the integer part.
			if( decimalMark < 0 || amount.length() - decimalMark == 4 )
			{
				decimalMark = amount.length();
			}
			// Every dot before the decimal mark is a grouping separator and is removed, so
			// "1.234.56" gives "1234" plus ".56", and "1.234" gives "1234" plus "".
			amount = amount.substring(0, decimalMark).replace(".", "") + amount.substring(decimalMark);
			Log.i("Unity" , "Parsed amount " + amount  );
			return  amount;
		}
		else
		{
			return "0";			
		}
	}
	
	/**
	 * Returns null for null or empty input. Each element must be a JSONObject or the cast throws
	 * ClassCastException; a JSONException is logged and the products parsed before it are
	 * returned.
	 */
	public static List<Product> toProductList(JSONArray products)
	{
		List<Product> productList = null;
		
		
		if( products != null && products.length() > 0)
		{
			try
			{
				productList  = new ArrayList<Product>();
				
				for(int i=0;i<products.length();i++)
				{
					Product p = new Product((JSONObject)products.get(i));
					productList.add(p);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return productList;
	}

	public String GetProductId() {
		return productId;
	}
	
	public String GetPayload() {
		return payload;
	}

	public String GetType() {
		return type;
	}
	
	
}
