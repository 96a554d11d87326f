/*
 * Wraps an org.json JSONObject. getInt and getString swallow JSONException and return defaults (0
 * and an empty string); the other getters propagate it.
 */
package cn.drabenor.glassmanager.http.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrabenorJSONObject {
	private JSONObject mInnerJsonObj;

	public DrabenorJSONObject(JSONObject jsonObj) {
		mInnerJsonObj = jsonObj;
	}

	public Object get(String key) throws JSONException {
		return mInnerJsonObj.get(key);
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		return mInnerJsonObj.getJSONObject(key);
	}

	public int getInt(String key) {
		// A missing key or non-numeric value yields 0, which cannot be told apart from a stored 0.
		int result = 0;
		try {
			result = mInnerJsonObj.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getString(String key) {
		String result = "";
		try {
			result = mInnerJsonObj.getString(key).trim();
			// A JSON null read through getString comes back as the text "null", so it is mapped to
			// empty, as is a missing key.
			if (result.equals("null")) {
				result = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		// get throws if the key is missing; any value that is present but not a JSONArray gets a
		// JSONException naming the key.
		Object object = get(key) ;
		if(object instanceof JSONArray) {
			return (JSONArray) object;
		}
		throw new JSONException(key + " is not a JSONArray");
	}
}
