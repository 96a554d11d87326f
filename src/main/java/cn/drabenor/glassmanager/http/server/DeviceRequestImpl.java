/*
 * Sends device requests to the server and turns each reply into a message code plus payload for an
 * IResponseListener. Each of the three methods hands a URL and an Authorization token (and, for
 * removal, a JSON body) to the GMHttpService singleton. It then reacts in an anonymous
 * RequestListener whose onResponse branches on the status code. Successful list and removal
 * replies are mirrored into the GMGlassProvider store, and 909 is reported as a lost network.
 * Replies arrive asynchronously, so outcomes reach the caller through the callback, never through
 * a return value.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.dataprovider.GMGlassProvider;
import cn.drabenor.glassmanager.http.request.DrabenorJSONObject;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IDeviceRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get glass request
 */
public class DeviceRequestImpl extends BaseProxy implements IDeviceRequest,
		HttpMessage {

	private static final String TAG = DeviceRequestImpl.class.getSimpleName();

	/**
	 * Fetches the glasses for the given member using that member's token, not the GMMember
	 * singleton's, and on success reports MSG_GET_DEVICELIST_SUCCESS with the parsed ArrayList of
	 * SmartGlass.
	 */
	@Override
	public void getDeviceList(final IResponseListener callback,
			GMMember member) {
		Log.d(TAG, "getDeviceList()...");
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.mgListdevice,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", member.getToken()),
				new RequestListener(callback) {

					@Override
					public void onResponse(int responseCode, Object value) {
						// The superclass handling runs first, then result is set from
						// handleResponseValue, and every branch below parses or reports that text.
						super.onResponse(responseCode, value);
						result = handleResponseValue(value);
						Log.d(TAG, "responseCode = " + responseCode);
						switch (responseCode) {
						case 200:
							try {
								// A 200 body must be a JSON array of objects; an exception thrown
								// while parsing or storing lands in the catch, which reports
								// ERROR_PARSER_JSON.
								JSONArray jarray = new JSONArray(result);
								ArrayList<SmartGlass> list_device = new ArrayList<SmartGlass>();
								// The stored device list is replaced only after every entry parsed;
								// if parsing fails partway, the store keeps its devices.
								for (int i = 0; i < jarray.length(); i++) {
									DrabenorJSONObject json = new DrabenorJSONObject(
											jarray.getJSONObject(i));
									// BindingState is read but discarded.
									json.getString("BindingState");
									SmartGlass device = new SmartGlass();
									// FirmwareVersion from the server is stored as the device's
									// system version.
									device.setAccessToken(json
											.getString("AccessToken"));
									device.setSerialNo(json.getString("SerialNo"));
									device.setModel(json.getString("Model"));
									device.setSystemVersion(json
											.getString("FirmwareVersion"));
									device.setHardwareVersion(json
											.getString("HardwareVersion"));
									device.setActiveTime(json
											.getString("ActiveTime"));
									list_device.add(device);
								}
								GMGlassProvider.getInstance().clearDevicelist();
								for (SmartGlass device : list_device) {
									GMGlassProvider.getInstance()
											.insertDeviceItem(device);
								}
								// The callback receives the same list object whose items were just
								// written to the store.
								callback.onRequestResponse(
										MSG_GET_DEVICELIST_SUCCESS, list_device);
							} catch (Exception e) {
								callback.onRequestResponse(
										MSG_GET_DEVICELIST_FAILD,
										ErrorText.ERROR_PARSER_JSON);
							}
							break;
						case 400:
							AnalysisError(callback,
									MSG_GET_DEVICELIST_FAILD);
							break;
						// 909 is not a standard HTTP status; here it means the connection was
						// lost, and the handled result text is passed on.
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_NETWORK_DISCONNECTED, result);
							}
							break;
						// Any other status reports failure with the result text as is, without
						// parsing an error code from it.
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_DEVICELIST_FAILD, result);
							}
							break;
						}
					}
				});
	}

	/**
	 * Unbinds a glass with a PUT that changes its binding state, authorised with the GMMember
	 * singleton's token; on 200 the device is also removed from the local store.
	 */
	@Override
	public void removeGlass(final IResponseListener callback,
			final SmartGlass device) {
		JSONObject json;
		// If building the body throws, failure is reported with ERROR_PARAMETER and no request is
		// sent.
		try {
			json = new JSONObject();
			json.put("accessToken", device.getAccessToken());
			json.put("serialNo", device.getSerialNo());
			// bindingState is always the fixed string "3" here; these body keys are lower camel
			// case, unlike the capitalised keys read in getDeviceList.
			json.put("bindingState", "3");
		} catch (Exception e) {
			callback.onRequestResponse(MSG_UNBIND_GLASS_FAILED,
					ErrorText.ERROR_PARAMETER);
			return;
		}
		Log.d(TAG, "removeGlass()... sn = " + device.getSerialNo());
		GMHttpService.getInstance().sendHttpPutRequest(
				GMHttpUrl.mgModifyBindingState,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance().getToken())
						.setBodyContent(json.toString()),
				new RequestListener(callback) {

					@Override
					public void onResponse(int responseCode, Object value) {
						super.onResponse(responseCode, value);
						result = handleResponseValue(value);
						switch (responseCode) {
						case 200:
							// The local copy is deleted only after the server confirms, so a
							// failed request leaves the store unchanged.
							GMGlassProvider.getInstance().deleteDevice(device);
							callback.onRequestResponse(
									MSG_UNBIND_GLASS_SUCCESS, null);
							break;
						// Unlike the other methods, 909 here reports the fixed ERROR_CONNECT text
						// instead of the result.
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_NETWORK_DISCONNECTED,
										ErrorText.ERROR_CONNECT);
							}
							break;
						// Every other status, 400 included, goes to AnalysisError with the unbind
						// failure code.
						default:
							AnalysisError(callback, MSG_UNBIND_GLASS_FAILED);
							break;
						}
					}
				});
	}

	/**
	 * Requests the position of one glass, its serial number appended directly to the location URL,
	 * and reports the same SmartGlass object with its location filled in.
	 */
	@Override
	public void getLocation(final IResponseListener callback,
			final SmartGlass device) {
		Log.d(TAG, "getLocation()... sn = " + device.getSerialNo());
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.getlocation + device.getSerialNo(),
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance().getToken()),
				new RequestListener(callback) {

					@Override
					public void onResponse(int responseCode, Object value) {
						super.onResponse(responseCode, value);
						result = handleResponseValue(value);
						Log.d(TAG, "getLocation result = " + result + " sn: "
								+ device.getSerialNo());
						switch (responseCode) {
						case 200:
							try {
								// A body such as {"location":{"latitude":31.2,"longitude":121.5}}
								// yields latitude 31.2 and longitude 121.5; a missing location
								// object or unparsable coordinate throws into the catch.
								JSONObject json = new JSONObject(result);
								JSONObject jlocation = json
										.getJSONObject("location");
								// GlassLocation is a non-static inner class of SmartGlass, so it
								// must be created through an existing device with device.new.
								SmartGlass.GlassLocation location = device.new GlassLocation();
								location.setLatitude(jlocation
										.getDouble("latitude"));
								location.setLongtitude(jlocation
										.getDouble("longitude"));
								// The passed-in device is changed in place and is not written to
								// GMGlassProvider.
								device.setLocation(location);
								callback.onRequestResponse(
										MSG_GET_DEVICELOCATION_SUCCESS,
										device);
							} catch (Exception e) {
								callback.onRequestResponse(
										MSG_GET_DEVICELOCATION_FAILD,
										ErrorText.ERROR_PARSER_JSON);
							}
							break;
						case 400:
							AnalysisError(callback,
									MSG_GET_DEVICELOCATION_FAILD);
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_NETWORK_DISCONNECTED, result);
							}
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_DEVICELOCATION_FAILD, result);
							}
							break;
						}
					}
				});
	}
}
