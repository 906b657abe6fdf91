/*
 * Base class for the app side of billing. ResponseHandler calls the package-private post methods
 * from whatever thread delivered the Market's answer. Each post method queues the matching public
 * callback on the handler, so subclasses receive callbacks on the handler's thread and never
 * inside the broadcast. The activity argument is not kept.
 */
package br.com.dormelor.board.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the Market's answers from ResponseHandler; each callback runs on the handler given.
 * Callbacks an observer doesn't override do nothing.
 */
public abstract class PurchaseObserver {
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public void onBillingSupported(boolean supported) {
	}

	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
	}

	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
	}

	/**
	 * The parameters are final so the Runnable can capture them. The callback runs later, after
	 * this method has already returned.
	 */
	void postBillingSupported(final boolean supported) {
		handler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		handler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
