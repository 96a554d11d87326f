/*
 * Turns a JSON reply into TokenInfo objects. The reply is an array whose first object holds, under
 * "useraccesstokens", a string that is itself JSON array text, and each element of that inner
 * array fills one TokenInfo. A parse error is printed and the list built so far is returned, never
 * null.
 */
package cn.drabenor.glassmanager.util;

import cn.drabenor.glassmanager.models.TokenInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonMqttUtil {
    public static List<TokenInfo> parseTokenInfos(String dataString) {

        List<TokenInfo> infos = new ArrayList<TokenInfo>();
        try {
            String tokensJson = new JSONArray(dataString).getJSONObject(0).getString(
                    "useraccesstokens"
            );
            // A second parse is needed because the field holds array text, not an array.
            JSONArray array = new JSONArray(tokensJson);
            for (int i = 0; i < array.length(); i++) {
                TokenInfo tokenInfo = new TokenInfo();
                // All eleven keys must be present. A missing one throws and ends the loop, so
                // later elements are dropped while earlier ones stay in the result.
                JSONObject object = array.getJSONObject(i);
                tokenInfo.Id = object.getString("Id");
                tokenInfo.Userid = object.getString("Userid");
                tokenInfo.Openid = object.getString("Openid");
                tokenInfo.Access_token = object.getString("Access_token");
                tokenInfo.Tokentype = object.getString("Tokentype");
                tokenInfo.Appname = object.getString("Appname");
                tokenInfo.Created = object.getString("Created");
                tokenInfo.Expires_in = object.getString("Expires_in");
                tokenInfo.Expires_time = object.getString("Expires_time");
                tokenInfo.Username = object.getString("Username");
                tokenInfo.Userpwd = object.getString("Userpwd");
                infos.add(tokenInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

}
