/*
 * Relays billing answers to a single static observer slot. Each static method reads the slot under
 * the class lock and, if an observer is set, posts the callback through that observer's handler.
 * The callback therefore runs later on the handler's thread, not inside the call. purchaseResponse
 * first writes a purchased id to PurchaseDatabase, so the record exists even with no observer
 * registered. register replaces any earlier observer, and unregister clears the slot whatever
 * observer it is passed.
 */
package com.telderix.nhl.livewallpaper.billing;

import android.content.Context;

import com.telderix.nhl.livewallpaper.billing.Consts.PurchaseState;
import com.telderix.nhl.livewallpaper.billing.Consts.ResponseCode;

/**
 * Passes what the market answers on to the registered observer, if any.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported,
			final String type) {
		// Copied to a final local so the posted Runnable calls the observer seen now, even if
		// unregister runs before the handler delivers it.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported, type);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final BillingService.RequestPurchase request,
			final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(
			final BillingService.RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * Records a purchased item before the observer hears of it.
	 */
	static synchronized void purchaseResponse(Context context, final PurchaseState purchaseState,
			final String productId, final long purchaseTime, final String developerPayload) {
		if (purchaseState == PurchaseState.PURCHASED) {
			// The database write happens on the caller's thread before anything is posted.
			PurchaseDatabase db = new PurchaseDatabase(context);
			db.insertPurchase(productId);
			db.close();
		}
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
							developerPayload);
				}
			});
		}
	}
}
