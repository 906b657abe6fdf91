package br.com.dormelor.board.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Client of the Market's in-app billing service. Each request binds to the service if needed and
 * is sent once connected; the Market answers its outcome later by broadcast, which BillingReceiver
 * hands back to the request through its id.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * Requests the Market accepted, by request id, until their RESPONSE_CODE broadcast arrives.
	 */
	private static final Map<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	private IMarketBillingService service;
	private Context context;
	private boolean bound;
	private boolean unbindWhenSent;

	/**
	 * Binds through the application, so the connection outlives the activity that asks.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean checkBillingSupported() {
		return run(new CheckBillingSupported());
	}

	public boolean restoreTransactions() {
		return run(new RestoreTransactions());
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return run(new RequestPurchase(itemId, developerPayload));
	}

	/**
	 * Sends the request now or once connected; false when the Market's service can't be bound.
	 */
	private boolean run(BillingRequest request) {
		if (service != null) {
			request.send();
			return true;
		}
		if (!bound) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!bound) {
				Log.w(TAG, "could not bind to the Market's billing service");
				return false;
			}
		}
		pendingRequests.add(request);
		return true;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IMarketBillingService.Stub.asInterface(binder);
		while (!pendingRequests.isEmpty()) {
			pendingRequests.removeFirst().send();
		}
		if (unbindWhenSent) unbind();
	}

	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	/**
	 * Unbinds now, or once the requests waiting for the connection have been sent.
	 */
	public void unbind() {
		if (!pendingRequests.isEmpty()) {
			unbindWhenSent = true;
			return;
		}
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	/**
	 * Called by BillingReceiver with the Market's RESPONSE_CODE broadcast.
	 */
	static void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		BillingRequest request;
		synchronized (sentRequests) {
			request = sentRequests.remove(requestId);
		}
		if (request != null) {
			Log.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
			request.responseCodeReceived(responseCode);
		}
	}

	abstract class BillingRequest {

		abstract String method();

		void addParams(Bundle request) {
		}

		/**
		 * The Market's immediate answer to the request.
		 */
		void responded(Consts.ResponseCode responseCode) {
		}

		/**
		 * The Market's later answer, by broadcast.
		 */
		void responseCodeReceived(Consts.ResponseCode responseCode) {
		}

		void send() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method());
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
			addParams(request);
			try {
				Bundle response = service.sendBillingRequest(request);
				long requestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
				if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
					synchronized (sentRequests) {
						sentRequests.put(requestId, this);
					}
				}
				responded(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
			} catch (RemoteException e) {
				Log.w(TAG, "the Market's billing service failed", e);
				service = null;
			}
		}
	}

	class CheckBillingSupported extends BillingRequest {
		String method() {
			return "CHECK_BILLING_SUPPORTED";
		}

		@Override
		void responded(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		String method() {
			return "RESTORE_TRANSACTIONS";
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class RequestPurchase extends BillingRequest {
		final String itemId;
		final String developerPayload;

		RequestPurchase(String itemId, String developerPayload) {
			this.itemId = itemId;
			this.developerPayload = developerPayload;
		}

		String method() {
			return "REQUEST_PURCHASE";
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, itemId);
			if (developerPayload != null) request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, developerPayload);
		}
	}
}
