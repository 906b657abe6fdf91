/*
 * Stand-in for the Market app's in-app billing service: no store, no account, no payment.
 * It says billing is supported, restores the orders it holds and answers every purchase as a user
 * who declines (RESULT_USER_CANCELED), so the app stays unpaid. Only a test's own call to sell()
 * puts an item on sale; a purchase of it then answers RESULT_OK and a PURCHASED order.
 * Answers go out as the Market's broadcasts: RESPONSE_CODE and PURCHASE_STATE_CHANGED.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class MarketBillingService extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private final Context context;
	private final Set<String> onSale = new HashSet<String>();
	private final JSONArray orders = new JSONArray();
	private long lastRequestId;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	public void sell(String itemId) {
		onSale.add(itemId);
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) return response;

		long requestId = ++lastRequestId;
		response.putLong("REQUEST_ID", requestId);
		int code = RESULT_OK;
		try {
			if ("REQUEST_PURCHASE".equals(method)) {
				String itemId = request.getString("ITEM_ID");
				if (onSale.contains(itemId)) {
					JSONObject order = new JSONObject().put("orderId", "order." + requestId).put("productId", itemId)
							.put("purchaseState", PURCHASED).put("purchaseTime", System.currentTimeMillis())
							.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
					orders.put(order);
					sendOrders(packageName, new JSONArray().put(order));
				} else {
					code = RESULT_USER_CANCELED;
				}
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				if (orders.length() > 0) sendOrders(packageName, orders);
			} else {
				code = RESULT_DEVELOPER_ERROR;
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName);
		answer.putExtra("request_id", requestId);
		answer.putExtra("response_code", code);
		context.sendBroadcast(answer);
		return response;
	}

	private void sendOrders(String packageName, JSONArray list) throws JSONException {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName);
		intent.putExtra("inapp_signed_data", new JSONObject().put("orders", list).toString());
		context.sendBroadcast(intent);
	}
}
