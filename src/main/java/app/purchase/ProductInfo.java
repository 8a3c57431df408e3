package app.purchase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * Wraps either newer ProductDetails or legacy SkuDetails for one product. The getters prefer
 * ProductDetails, fall back to SkuDetails and return null when neither is set.
 */
public class ProductInfo {
	protected SkuDetails skuDetails;	
	protected ProductDetails productDetails = null;
	
	public ProductInfo(SkuDetails s) {
		this.skuDetails = s;
	}
	
	public ProductInfo(ProductDetails d) {
		this.productDetails = d;
	}
	
	public String getPrice(boolean isSubscription) {
		
		// For subscriptions, or a ProductDetails without a one-time offer, this branch is skipped;
		// with no SkuDetails either the result is null, so subscription prices come only from
		// SkuDetails.
		if(productDetails != null && !isSubscription)
		{
			ProductDetails.OneTimePurchaseOfferDetails priceInfo = productDetails.getOneTimePurchaseOfferDetails();
			if(priceInfo != null) {
				return priceInfo.getFormattedPrice();
			}
		}
		
		if(skuDetails != null) {
			return skuDetails.getPrice();
		}
		return null;
	}
	
	public ProductDetails getProductDetails() {
		return productDetails;
	}
	
	public String getProductId() {
		if(productDetails != null) {
			return productDetails.getProductId();
		}
		return skuDetails != null ? skuDetails.getSku() : null;
	}
	
	public SkuDetails getSkuDetails() {
		return skuDetails;
	}
	
	public boolean hasDetails() {
		return productDetails != null || skuDetails != null;
	}
	
}
