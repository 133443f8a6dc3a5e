package com.telderix.nhl.livewallpaper.billing;

import android.app.Activity;
import android.os.Handler;

import com.telderix.nhl.livewallpaper.billing.Consts.PurchaseState;
import com.telderix.nhl.livewallpaper.billing.Consts.ResponseCode;

/**
 * Hears the market's answers. ResponseHandler posts each callback through the handler, so they
 * all run on the activity's UI thread.
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			ResponseCode responseCode);

	void post(Runnable callback) {
		mHandler.post(callback);
	}
}
