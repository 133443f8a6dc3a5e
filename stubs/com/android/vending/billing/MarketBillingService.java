/*
 * Stand-in for the market app's in-app billing service, which this machine lacks. Billing is
 * supported; a product counts as paid only once a test marks it so, and nothing else does.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarketBillingService {

	private static final Set<String> paid = new HashSet<String>();

	public static synchronized void setPaid(String productId, boolean isPaid) {
		if (isPaid) {
			paid.add(productId);
		} else {
			paid.remove(productId);
		}
	}

	public static boolean isBillingSupported() {
		return true;
	}

	/**
	 * Returns whether the product was bought; the user cancels the purchase of one not paid.
	 */
	public static synchronized boolean requestPurchase(String productId, String type) {
		return paid.contains(productId);
	}

	/**
	 * Returns the products this user has paid for.
	 */
	public static synchronized List<String> restoreTransactions() {
		return new ArrayList<String>(paid);
	}
}
