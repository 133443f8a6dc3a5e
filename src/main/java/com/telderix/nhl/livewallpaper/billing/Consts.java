package com.telderix.nhl.livewallpaper.billing;

/**
 * What the market answers to a billing request and about a purchased item.
 */
public class Consts {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}

	public enum PurchaseState {
		PURCHASED
	}
}
