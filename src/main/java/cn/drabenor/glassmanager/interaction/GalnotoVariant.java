/*
 * Keeps a map of string settings, seeded with defaults in the constructor and overwritten by key
 * afterwards. updateUserName and updatePassword are shorthands for updateVal on the UNM and PWD
 * keys. getVar returns the map itself, so changes made through it, or later updates, are seen by
 * every holder of that map.
 */
package cn.drabenor.glassmanager.interaction;

import java.util.HashMap;
import java.util.Map;

public class GalnotoVariant {
    public static final String VIDEO_CALL_SERVER_ADDRESS = "203.0.113.36";
    private Map<String, String> mVar = new HashMap<>();

    public GalnotoVariant() {
        mVar.put("UNM", "lcm01");
        mVar.put("PWD", "PASSWORD_PLACEHOLDER");
        mVar.put("SVR", VIDEO_CALL_SERVER_ADDRESS);
        mVar.put("title", "Demo VideoCall");
        mVar.put("audio", "1");
        mVar.put("camera", "0");
        mVar.put("zoom", "1");
        mVar.put("location", "1");
        mVar.put("profile", "5");
        mVar.put("autorestart", "1");
        mVar.put("rcvvideoen", "1");
        mVar.put("deftopview", "1");
        mVar.put("confuimode", "1");
        mVar.put("switchtobg", "0");
        mVar.put("confuimode","1");
    }

    public void updateUserName(String userName) {
        updateVal("UNM", userName);
    }

    public void updatePassword(String pwd) {
        updateVal("PWD", pwd);
    }

    public void updateVal(String key, String value) {
        // A null key or value is ignored, so an entry cannot be cleared through this method and
        // keeps its previous value.
        if(key == null || value == null)
            return ;
        mVar.put(key, value);
    }

    public Map<String, String> getVar() {
        return mVar;
    }
}
