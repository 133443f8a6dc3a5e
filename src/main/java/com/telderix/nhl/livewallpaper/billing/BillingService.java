package com.telderix.nhl.livewallpaper.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.telderix.nhl.livewallpaper.billing.Consts.PurchaseState;
import com.telderix.nhl.livewallpaper.billing.Consts.ResponseCode;

/**
 * Sends billing requests to the market and passes its answers on through ResponseHandler.
 */
public class BillingService {

	/**
	 * A purchase request, handed back with the market's answer to it.
	 */
	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/**
	 * A request for every item this user has purchased, handed back with the market's answer.
	 */
	public static class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(MarketBillingService.isBillingSupported(),
				null);
		return true;
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		if (MarketBillingService.requestPurchase(productId, type)) {
			ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
					ResponseCode.RESULT_OK);
			ResponseHandler.purchaseResponse(mContext, PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), developerPayload);
		} else {
			ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
					ResponseCode.RESULT_USER_CANCELED);
		}
		return true;
	}

	public boolean restoreTransactions() {
		for (String productId : MarketBillingService.restoreTransactions()) {
			ResponseHandler.purchaseResponse(mContext, PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), null);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}

	/**
	 * The market stand-in is called directly, so there is no binding to release.
	 */
	public void unbind() {
	}
}
