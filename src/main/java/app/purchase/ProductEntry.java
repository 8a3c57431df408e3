/*
 * Holds one product's id and purchase type code; once store details arrive, attachDetails also
 * stores its ProductInfo and display price.
 */
package app.purchase;

import com.android.billingclient.api.BillingClient;

/**
 * Google支付商品类
 *
 */
public class ProductEntry {
	
	protected int purchaseType;		//0:未知, 1:消耗品, 2:非消耗品, 3:订阅
	protected String productId;
	protected String price = null;

	ProductInfo productInfo = null;
	
	public ProductEntry(int pt, String pid) {
		purchaseType = pt;
		productId = pid;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public String getProductType() {	
		// Only type 3 is a subscription; unknown type 0 and types 1 and 2 all query as in-app
		// products.
		return purchaseType == 3 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
	}
	
	public int getPurchaseType() {
		return purchaseType;
	}
	
	public void setPurchaseType(int pt) {
		purchaseType = pt;
	}		
	
	public void attachDetails(ProductInfo pf) {
		if(pf == null)
		{
			return;
		}		
		
		this.productInfo = pf;
		// The price is read as a subscription price only for type 3, so the type should be set
		// before details are attached.
		this.price = productInfo.getPrice(purchaseType == 3);
	}
}
