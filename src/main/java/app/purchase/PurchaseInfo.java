/*
 * Wraps one billing-library Purchase and exposes its order id, token, quantity and product ids
 * through getters that tolerate a null purchase. The static containsProduct tests a raw Purchase
 * against a product id without wrapping it.
 */
package app.purchase;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Google支付交易类
 *
 */

public class PurchaseInfo {
	
	protected Purchase purchase;
		
	public PurchaseInfo(Purchase p) {
		this.purchase = p;
	}	
	
	public static boolean containsProduct(Purchase p, String pid)
	{
		// A null purchase or null id never matches, so matchesProduct with no pending product id
		// is false.
		if(p == null || pid == null)
		{
			return false;
		}
		
		List<String> products = p.getProducts();
		if(products == null)
		{
			return false;
		}
		
		for(String product : products)
		{
			if(TextUtils.equals(product, pid)) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getOrderId() {
		return purchase == null ? null : purchase.getOrderId();
	}		
	
	public String getFirstProduct() {
		if(purchase == null) {
			return null;
		}
		
		// Returns only the first of possibly several product ids; getProducts returns them all.
		return purchase.getProducts().size() > 0 ? purchase.getProducts().get(0) : null;
	}
	
	public String[] getProducts() {
		if(purchase == null) {
			return new String[0];
		}
		String[] result = new String[purchase.getProducts().size()];
		purchase.getProducts().toArray(result);
		return result;
	}
	
	Purchase getPurchase() {
		return purchase;
	}
	
	public String getPurchaseToken() {
		return purchase == null ? null : purchase.getPurchaseToken();
	}
	
	public int getQuantity() {
		return purchase == null ? 0 : purchase.getQuantity();
	}
	
	public boolean matchesProduct(String productId) {
		return containsProduct(purchase, productId);
	}
	
	public boolean isSingleProduct() {
		// True only for exactly one product id; a null purchase gives false.
		return purchase == null ? false : purchase.getProducts().size() == 1;
	}	
}
