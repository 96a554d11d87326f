package cn.drabenor.glassmanager.http.request;

import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;

/**
 * Listener handed to GMHttpService with each request. GMHttpService calls onStart when the
 * request is dispatched and onResponse once with the HTTP status (or 909 when there is no
 * network) and the reply body, both on the main thread. Subclasses override onResponse and
 * answer the callback themselves.
 */
public class RequestListener {

	// Kept private: anonymous subclasses use the names of the enclosing request class.
	private IResponseListener mResponseListener;

	/**
	 * callback may be null. onStart then does nothing.
	 */
	public RequestListener(IResponseListener callback) {
		mResponseListener = callback;
	}

	/**
	 * Tells the callback that the request has started.
	 */
	public void onStart() {
		// Runs on the main thread, posted by GMHttpService.
		if (mResponseListener != null) {
			mResponseListener.onStart();
		}
	}

	/**
	 * The reply; the callback is not answered here, each subclass answers it.
	 */
	public void onResponse(int code, Object value) {
	}
}
