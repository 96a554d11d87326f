/*
 * Callback for requests: a start notice, then a result with a code and payload.
 */
package cn.drabenor.glassmanager.http.server.gminterface;

public interface IResponseListener {

	void onStart();

	void onRequestResponse(int resultCode, Object response);

}
