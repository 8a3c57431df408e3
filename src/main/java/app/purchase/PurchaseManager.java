/*
 * Runs in-app purchasing for a Cocos2d-x game. A lazily created singleton owns a BillingManager, a
 * cache of ProductEntry objects keyed by product id, the id of the purchase in progress and any
 * progress dialog on screen. Callers query product details and start purchases; results return
 * through the BillingCallback built in the constructor, which fills cached entries, clears the
 * pending id, shows or dismisses dialogs and consumes or acknowledges verified purchases. Outcomes
 * go to native code on the GL thread, while dialog work is posted to the UI thread.
 */
package app.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseManager {

    private BillingCallback listener = null;
	private BillingManager billingHelper = null;
	/**
	 * An entry is added the first time its id is seen and never replaced, so later type changes
	 * and attached details stay on that one object.
	 */
	private Map<String, ProductEntry> productCache = new HashMap<>();	
	/**
	 * Id of the purchase started by purchase() and not yet resolved; callbacks compare against it
	 * before closing dialogs or reporting failures, and clear it when that purchase ends, so only
	 * one purchase is tracked at a time.
	 */
	private String pendingProductId = null;	
			
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;
	
	/**
	 * Read only by isQuantityMode, where 0 and 1 make completions report in quantity mode.
	 */
	private int purchaseMode = 0;
	
	private static PurchaseManager instance;
	private static final Object instanceLock = new Object();
	
	public PurchaseManager() {
		
		//创建消息回调函数
		listener = new BillingCallback() {

			@Override
			public void onNoProductsRequested() {
				notifyPriceUpdateFailed();
			}

			@Override
			public void onProductsLoaded(BillingResult result,
					List<ProductInfo> productList) {
				try
				{
					// Prices are reported only for an OK response with at least one product;
					// anything else becomes a single price-update failure.
					if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && productList != null && productList.size() > 0)
					{
						List<String> productIDList = new ArrayList<>();
						List<String> productPriceList = new ArrayList<>();
						for(ProductInfo pi : productList)
						{
							// Products missing an id or a one-time price are left out of both
							// lists, keeping ids and prices index-aligned: A "$1", B with no
							// price, C "$2" give ids [A, C] and prices [$1, $2].
							String prodID = pi.getProductId();
							if(prodID == null)
							{
								continue;
							}
							
							String prodPrice = pi.getPrice(false);
							if(prodPrice == null)
							{
								continue;
							}
							productIDList.add(prodID);
							productPriceList.add(prodPrice);
							
							//记录到pe
							ProductEntry pe = getCachedProduct(prodID);
							// Only ids already cached by queryProductDetails or purchase get
							// details attached; other ids are still reported.
							if(pe != null)
							{
								pe.attachDetails(pi);
							}
						}
						
						String[] productIDArray = new String[productIDList.size()];
						String[] productPriceArray = new String[productPriceList.size()];
						productIDList.toArray(productIDArray);
						productPriceList.toArray(productPriceArray);
						
						notifyPricesUpdated(productIDArray, productPriceArray);
					}
					else
					{
						notifyPriceUpdateFailed();
					}
				} catch (Exception e) {
					notifyPriceUpdateFailed();
				}
			}

			@Override
			public void onPurchasesUpdateFailed(int responseCode,
					List<Purchase> purchases) {
				
				// Cancellation and unavailable items close the progress dialog without an alert;
				// the other failures below show one.
				if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
					if(pendingProductId != null) {
						hideProgress(true);
						notifyPurchaseFailed(pendingProductId, mapErrorCode(responseCode));
						pendingProductId = null;
					}
				} 
				else if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				{
					if(pendingProductId != null) {
						showResult(mapErrorCode(responseCode), true);
						notifyPurchaseFailed(pendingProductId, 9);
						pendingProductId = null;
						if(billingHelper != null)
						{
							billingHelper.queryExistingPurchases();
						}
					}
				}
				else
				{
					if(pendingProductId != null) {
						showResult(mapErrorCode(responseCode), true);
						notifyPurchaseFailed(pendingProductId, mapErrorCode(responseCode));
						pendingProductId = null;
					}
				}				
				
			}

			@Override
			public void onPurchaseError(String productId, int errorCode) {
				if(pendingProductId != null) {
					// Errors for any product other than the pending one are ignored, so a late
					// error from an earlier attempt cannot end the current one.
					if (productId != null && TextUtils.equals(pendingProductId, productId)) {
						pendingProductId = null;
						
						int finalErrorCode = mapErrorCode(errorCode);
						showResult(finalErrorCode, true);
						notifyPurchaseFailed(productId, finalErrorCode);
					}
				}				
			}
			
			@Override
			public void onPendingPurchases(List<Purchase> purchaseList) 
			{
				try
				{
					// Only a pending purchase for the pending product closes the dialog;
					// pendingProductId is kept, so a later verified or failed result for it still
					// clears it.
					if(pendingProductId != null && purchaseList != null && !purchaseList.isEmpty())
					{
						for(Purchase purchase : purchaseList)
						{
							if(!PurchaseInfo.containsProduct(purchase, pendingProductId))
							{
								continue;
							}
							
							//发现了提交的订单, 将消息框关闭, 提示玩家购买正在等待中
							dismissDialogs();
							break;
						}
					}
					
				} catch (Exception e) {
				}				
				// Native code is told about a pending purchase even when nothing matched or the
				// scan threw.
				notifyPurchasePending();
			}
			
			@Override
			public void onVerifiedPurchases(List purchaseList) {
				
				if(purchaseList != null && !purchaseList.isEmpty()) {
					
					if(billingHelper == null) {
						initBillingHelper();
					}
					
					//检查购买过的客户端验证过的列表
					for(Object obj : purchaseList)
					{
						PurchaseInfo purchaseInfo = (PurchaseInfo)obj;

						// Every verified purchase is reported and finished, including ones
						// unrelated to the pending product; only a match with the pending id
						// closes the dialog and clears it.
						if(purchaseInfo.matchesProduct(pendingProductId))
						{
							hideProgress(true);
							pendingProductId = null;
						} 						
						notifyPurchaseCompleted(purchaseInfo);
						
						//消耗购买
						String productID = purchaseInfo.getFirstProduct();
						// Consumables are consumed and everything else acknowledged; isConsumable
						// decides from the cached type or, failing that, from native code.
						if(isConsumable(productID))
						{
							billingHelper.consumePurchase(purchaseInfo.getPurchase());
						}
						else
						{
							billingHelper.acknowledgePurchase(purchaseInfo.getPurchase());
						}
					}					
				}
			}

			@Override
			public void onUnverifiedPurchases(List<Purchase> purchaseList) {					
				// A failed verification is reported as code 7 only when it covers the pending
				// product; others are ignored.
				if(pendingProductId != null) {
					for(Purchase purchase : purchaseList)
					{
						if(PurchaseInfo.containsProduct(purchase, pendingProductId))
						{
							showResult(7, true);
							notifyPurchaseFailed(pendingProductId, 7);
							pendingProductId = null;
							break;
						}
					}
				}
			}
		};
	}
	
	public static PurchaseManager getInstance() {
		// Creation is synchronized so concurrent first calls share one instance; the constructor
		// only builds the callback, and billing starts later through initBillingHelper.
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new PurchaseManager();
			}
		}	
		return instance;
	}
	
	public void initBillingHelper() {
		// Creates the billing manager at most once; queries and purchases call this first.
		if (billingHelper == null) {
			billingHelper = new BillingManager(BubbleShooterIce.getInstance(), listener, LDJniHelper.getGooglePlayIABBase64Key());			
		}
	}
	
	private boolean isQuantityMode() {
		return purchaseMode == 0 || purchaseMode == 1;
	}
	
	public void disposeBilling() {
		if(billingHelper != null) {
			billingHelper.onResume();
		}
	}
	
	/**
	 * 显示错误原因
	 * 
	 * @param resultCode
	 * @param runInUIThread
	 */
	private void showResult(final int resultCode, boolean runInUIThread) {
		// With true, the same call is posted to the UI thread with false, so the dialog work below
		// runs there when called from a billing callback.
		if (runInUIThread) {
			BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					showResult(resultCode, false);
				}
			});
		} else {
			// Any progress dialog is closed first so the alert does not sit under it.
			dismissDialogs();
			String title = getFailureTitle(resultCode);
			String msg = getErrorMessage(resultCode);
			String okStr = getLocalizedString("OK");
			showAlert(title, msg, okStr);
		}
	}
	
	/**
	 * 显示消息框
	 */
	private void showAlert(String title, String message, String OK) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
		
		builder.setTitle(title).setMessage(message).setPositiveButton(OK, null);
		
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgress(String message) {
		//检查系统是否提供ProgressDialog
		boolean isSDKExist = true;
		try
		{
			// Checks at run time whether the ProgressDialog class exists; without it, a custom
			// non-cancelable AlertDialog with a spinner and the message is shown instead.
			Class.forName("android.app.ProgressDialog");			
		}
		catch(Exception e)
		{
			isSDKExist = false;
		}

		//没有ProgressDialog时, 用自定义的AlertDialog显示进度
		if(!isSDKExist)
		{
			try
			{
				AlertDialog.Builder	builder = null;
				//非SDK消息框
				if(alertDialog != null) {
					// An open custom dialog is left as is, so repeated calls show at most one.
					return;
				}
				
				LinearLayout lay = new LinearLayout(Cocos2dxActivity.getContext());
				lay.setOrientation(LinearLayout.HORIZONTAL);
				lay.setPadding(55, 55, 55, 55);
				lay.setGravity(Gravity.START);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;		
				lay.setLayoutParams(params);
					
				ProgressBar bar = new ProgressBar(Cocos2dxActivity.getContext());
				bar.setIndeterminate(true);
				bar.setPadding(0,0,55,0);
				bar.setLayoutParams(params);
					
				LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textParam.gravity = Gravity.CENTER;	
				TextView txt = new TextView(Cocos2dxActivity.getContext());					
				txt.setText(message);
				txt.setLayoutParams(textParam);
					
				lay.addView(bar);
				lay.addView(txt);
					
				builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				builder.setCancelable(false);
				builder.setView(lay);
				alertDialog  = builder.create();
				alertDialog .show();
			}
			catch(Exception e)
			{
					
			}
		}
		else
		{
				// Likewise at most one ProgressDialog is shown; a call while one is open does
				// nothing, and errors while showing are ignored.
				try
				{
					//显示SDK进度框
					if(progressDialog == null) {
						
						progressDialog = new ProgressDialog(Cocos2dxActivity.getContext());						
						progressDialog.setCancelable(false);
						progressDialog.setMessage(message);
						progressDialog.setIndeterminate(true);	
						progressDialog.show();
					}
				}
				catch(Exception e)
				{
					
				}
		}
	}
	
	/**
	 * 显示进度框
	 */
	private void showProgressSafely(final String message, boolean runInUIThread) {
		if (runInUIThread) {
			BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					showProgress(message);	
				}
			});
		} else {
			showProgress(message);
		}
	}
	
	/**
	 * 显示购买中提示
	 * @param runInUIThread
	 */
	private void showPurchasingProgress(boolean runInUIThread) {
		String message = getLocalizedString("Purchasing");
		showProgressSafely(message, runInUIThread);
	}		
	
	/**
	 * 缓存导入商品信息
	 * @param ent
	 */
	private void cacheProduct(ProductEntry ent) {
		if(ent != null)
		{
			// The first entry for an id wins; later ones are dropped, so callers fetch the cached
			// entry and change it instead.
			if(!productCache.containsKey(ent.getProductId()))
			{
				productCache.put(ent.getProductId(), ent);
			}
		}
	}
	
	/**
	 * 关闭消息框
	 */
	private void dismissDialogs() {
		try {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {						
		}
		
		try {
			if(alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		} catch (Exception e) {						
		}
	}
	
	/**
	 * 隐藏正在购买的消息
	 * @param runInUIThread
	 */
	private void hideProgress(boolean runInUIThread) {
		Activity activity = BubbleShooterIce.getInstance();
		// With no activity, dialogs are dismissed on the calling thread.
		if (activity != null && runInUIThread) {
			activity.runOnUiThread(new Runnable() {
				public void run() {									
					dismissDialogs();
				}
			});
		} else {
			dismissDialogs();
		}
	}
	
	/**
	 * 将内部错误类型转换为Cocos层的错误结构
	 * @param errCode
	 * @return
	 */
	private int mapErrorCode(int errCode) {
		// Maps billing response codes to native error codes: USER_CANCELED 1, BILLING_UNAVAILABLE
		// or FEATURE_NOT_SUPPORTED 2, ITEM_UNAVAILABLE 3, SERVICE_DISCONNECTED 4, ITEM_NOT_OWNED
		// 7, ITEM_ALREADY_OWNED 9; any other code becomes 0.
		int result = 0;
		if(errCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
			result = 4;
		} else if(errCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE || errCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
			result = 2;
		} else if(errCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			result = 1;
		} else if(errCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
			result = 3;
		} else if(errCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			result = 9;
		} else if(errCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
			result = 7;
		}
		return result;
	}
	
	/**
	 * 获得缓存中已有的产品信息
	 * @param productId
	 * @return
	 */
	private ProductEntry getCachedProduct(String productId) {
		if(productCache.containsKey(productId)) {
			return productCache.get(productId);
		} else {
			return null;
		}
	}
	
	public void dismissAll() {
		dismissDialogs();
	}
	
	/**
	 * 返回支付错误消息
	 * 
	 * @param errorCode
	 */
	private String getErrorMessage(int errorCode) {
		// Uses the same codes as mapErrorCode; 0, 1 and any unlisted code get the generic
		// try-later text.
		String errMsg = "";

		if(errorCode == 9) {
			errMsg = getLocalizedString("AlreadyHaveItem");
		}
		else if (errorCode == 7) {
			errMsg = getLocalizedString("VerifyPurchaseFailed");
		}
		else if (errorCode == 3) {
			errMsg = getLocalizedString("InvalidProduct");				
		} 
		else if (errorCode == 4) {
			errMsg = getLocalizedString("ConnectFailedMessage");			
		} 
		else if (errorCode == 2) {
			errMsg = getLocalizedString("IAPDisable");
		}
		else
		{
			errMsg = getLocalizedString("PleaseTryLater");			
		}

		return errMsg;
	}
	
	/**
	 * 返回支付错误信息标题名
	 * @param errorCode
	 * @return
	 */
	private String getFailureTitle(int errorCode)
	{
		String errTitte = getLocalizedString("PurchaseFailed");
				
		return errTitte;
	}
	
	/**
	 * 检查商品是否是消耗品
	 * @param productId
	 * @return
	 */
	private boolean isConsumable(String productId)
	{
		if(productId == null)
		{
			return false;
		}
		
		ProductEntry pe = getCachedProduct(productId);
		if(pe != null)
		{
			try
			{
				// A nonzero cached type decides at once. Type 0 or no entry falls back to native
				// lookup, and the answer is stored as 1 or 2: an entry created as 0 by
				// queryProductDetails becomes 1 if native code reports it consumable.
				if(pe.getPurchaseType() != 0)
				{
					return pe.getPurchaseType() == 1;				
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		boolean isConsumable = LDJniHelper.isConsumableProduct(productId);
		if(pe == null)
		{
			pe = new ProductEntry(isConsumable ? 1 : 2, productId);
			cacheProduct(pe);
		}
		else
		{
			pe.setPurchaseType(isConsumable ? 1 : 2);
		}	
		return isConsumable;
	}
	
	/**
	 * 获得多语言字符串
	 * @param resKey
	 * @return
	 */
	private String getLocalizedString(String resKey) {
		return LDJniHelper.getLocalizedString(resKey, "Text/InAppPurchase.plist");
	}
	
	/**
	 * 获得所有商品信息
	 * @param productIds 商品id列表
	 */
	public void queryProductDetails(String[] productIds) {
		if(billingHelper == null) {
			initBillingHelper();
		}
		
		// A null or empty id list reports a price-update failure without contacting billing.
		if(productIds != null && productIds.length != 0) {
			try
			{
				List<ProductEntry> productList = new ArrayList<>();
				
				for(int i = 0; i < productIds.length; ++i)
				{
					String prodID = productIds[i];
					// Cached entries are reused so their type survives; new ones start as 0
					// (unknown) and are queried as in-app products.
					ProductEntry pe = getCachedProduct(prodID);
					if(pe == null)
					{
						//默认为未知类型的商品
						pe = new ProductEntry(0, prodID);
						cacheProduct(pe);
					}
					
					productList.add(pe);
				}
				
				billingHelper.queryProducts(productList);				
			}
			catch(Exception e)
			{
				notifyPriceUpdateFailed();
			}			
		} else {
			// 没有可查询的商品
			notifyPriceUpdateFailed();
		}
	}
	
	/**
	 * 购买商品
	 * @param productId
	 * @param isConsumable
	 */
	public void purchase(String productId, boolean isConsumable) {		
		if(billingHelper == null) {
			initBillingHelper();
		}
		
		try
		{
			// Set before validation so each failure path below reports against this id and then
			// clears it.
			pendingProductId = productId;
			ProductEntry product = null;
			if(!TextUtils.isEmpty(productId)) {					
				//根据是否消耗品设置商品类型
				int purchaseType = isConsumable ? 1 : 2;
				// The caller's consumable flag overrides any cached type, so
				// consume-or-acknowledge after verification follows the latest purchase call.
				product = getCachedProduct(productId);
				if(product == null) {
					product = new ProductEntry(purchaseType, productId);
					cacheProduct(product);
				}
				else
				{
					product.setPurchaseType(purchaseType);
				}
			}
			
			if(product != null)
			{
				// Passing false creates the progress dialog on the calling thread without
				// reposting.
				showPurchasingProgress(false);
				billingHelper.purchase(product);
			}
			else
			{
				// An empty or null id fails with code 0 and the generic message.
				showResult(0, false);
				notifyPurchaseFailed(productId, 0);
				pendingProductId = null;
			}
		}
		catch(Exception e)
		{
			showResult(0, false);
			notifyPurchaseFailed(productId, 0);
			pendingProductId = null;
		}
	}		
	
	//----------------------------------JNI-----------------------------------------------------------
	private void notifyPriceUpdateFailed() {
		// Native notifications run on the GL thread, never directly on the billing callback's
		// thread.
		BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
			public void run() {

				LDJniHelper.updateAllLocalizedPriceFailed("");		    	
			}
		});
	}
	
	private void notifyPricesUpdated(final String[] pdIds, final String[] priceArr) {
		BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
			public void run() {

				LDJniHelper.didUpdateAllLocalizedPrice(pdIds, priceArr);		    	
			}
		});
	}
	
	
	private void notifyPurchaseFailed(final String productId, final int errCode) {
		BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
			public void run() {

				LDJniHelper.purchaseProductFailed(productId, "", errCode);
			}
		});
	}
	
	private void notifyPurchasePending() {
		BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
			public void run() {

				LDJniHelper.jniPurchasePending();
			}
		});
	}
	
	
	private void notifyPurchaseCompleted(final PurchaseInfo item) {
		BubbleShooterIce.getInstance().runOnGLThread(new Runnable() {
			public void run() {

				String orderId = item.getOrderId();
				// An empty order id or the text "null" in any case falls back to the purchase
				// token, and a null token becomes an empty string; for example "NULL" sends the
				// token.
				if(TextUtils.isEmpty(orderId) || TextUtils.equals(orderId.toLowerCase(), "null")) {
					orderId = item.getPurchaseToken();
				}
				if(orderId == null) {
					orderId = "";
				}			

				String firstProduct = item.getFirstProduct();
				boolean isQuantity = isQuantityMode();				

				// A single-product purchase reports its id and quantity; a multi-product one sends
				// all ids with one shared quantity.
				if(item.isSingleProduct())
				{
					LDJniHelper.jniPurchaseCompletedQuantity(firstProduct, orderId, item.getQuantity(), isQuantity);
				}		
				else
				{
					LDJniHelper.jniPurchaseCompletedMutiProducts(item.getProducts(), orderId, item.getQuantity(), isQuantity);
				}
			}
		});
	}
}
