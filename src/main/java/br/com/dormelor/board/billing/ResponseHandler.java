/*
 * Static fan-out point between the billing transport and the app. register and unregister manage
 * one shared set of observers. Each of the three entry points takes a snapshot of that set and
 * posts the answer to every observer in it. Registering the same observer twice keeps one entry,
 * because a HashSet ignores duplicates.
 */
package br.com.dormelor.board.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands the Market's answers on to the registered PurchaseObservers.
 */
public class ResponseHandler {

	/**
	 * Changed and copied only inside synchronized static methods, which all share the class lock.
	 * The notification loops read it only through registered().
	 */
	private static final Set<PurchaseObserver> observers = new HashSet<PurchaseObserver>();

	public static synchronized void register(PurchaseObserver observer) {
		observers.add(observer);
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		observers.remove(observer);
	}

	/**
	 * A copy, so an observer may unregister while the others are told.
	 */
	private static synchronized List<PurchaseObserver> registered() {
		return new ArrayList<PurchaseObserver>(observers);
	}

	static void checkBillingSupportedResponse(boolean supported) {
		for (PurchaseObserver observer : registered()) {
			observer.postBillingSupported(supported);
		}
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		for (PurchaseObserver observer : registered()) {
			observer.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * Stores the order's state before the observers hear of it.
	 */
	static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		// A fresh database helper is opened and closed for each order, so nothing stays open
		// between broadcasts.
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		for (PurchaseObserver observer : registered()) {
			// The quantity is always 1 because the orders carry no quantity.
			observer.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}
}
