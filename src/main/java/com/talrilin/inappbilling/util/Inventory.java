package com.talrilin.inappbilling.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The products' details and the owned purchases that one inventory query found.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	/** Every SKU that this inventory holds details or a purchase for. */
	public List<String> getSkuList() {
		Set<String> skus = new LinkedHashSet<String>(mSkuMap.keySet());
		skus.addAll(mPurchaseMap.keySet());
		return new ArrayList<String>(skus);
	}

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
