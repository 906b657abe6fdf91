/*
 * Dispatches the two Market broadcasts it handles, choosing by action and ignoring any other. A
 * response code goes to BillingService with its request id. A purchase state change is parsed from
 * its signed JSON, and each order is passed to ResponseHandler one at a time.
 */
package br.com.dormelor.board.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared in the manifest: receives the Market's broadcasts and hands them on.
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = "BillingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing id reads as BILLING_RESPONSE_INVALID_REQUEST_ID. BillingRequest.send never
			// stores that id in sentRequests, so checkResponseCode finds no request and the
			// broadcast is dropped.
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			// A missing code reads as RESULT_ERROR, and ResponseCode.valueOf also maps any
			// out-of-range number to RESULT_ERROR.
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
			BillingService.checkResponseCode(requestId, Consts.ResponseCode.valueOf(responseCode));
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(context, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
	}

	/**
	 * The orders come as JSON: {"orders": [{orderId, productId, purchaseState, purchaseTime,
	 * developerPayload}]}.
	 */
	private void purchaseStateChanged(Context context, String signedData) {
		try {
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// A purchaseState outside 0 to 2 becomes CANCELED, and a missing developerPayload
				// becomes null. Each order is stored and announced before the next one is read, so
				// a bad order later in the array stops the loop after the earlier orders were
				// already handled.
				ResponseHandler.purchaseResponse(context, Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			// Malformed JSON, or an order lacking one of the required keys, ends up here.
			Log.e(TAG, "bad purchase data: " + signedData, e);
		}
	}
}
