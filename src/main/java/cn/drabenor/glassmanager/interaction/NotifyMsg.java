/*
 * Parses an incoming call notification from JSON into an event status, a session id and two party
 * records: the caller from the message and the called side from local preferences. The constructor
 * does all the work; the setters only overwrite parsed values afterwards. A JSONException is
 * printed and swallowed, so the object is still returned with whatever fields were set before the
 * failure.
 */
package cn.drabenor.glassmanager.interaction;

import android.util.Log;

import cn.drabenor.glassmanager.GlassManagerApp;
import cn.drabenor.glassmanager.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsg {
    private static final String TAG = NotifyMsg.class.getSimpleName();
    private String callEvent;
    private String sessionId;
    private CallerInfo callerInfo;
    private CalledInfo calledInfo;

    /**
     * Both info objects are created before parsing, so a fresh instance returns non-null info
     * objects even when the JSON is malformed.
     */
    public NotifyMsg(JSONObject jo) {
        callerInfo = new CallerInfo();
        calledInfo = new CalledInfo();
        try {
            // STATUS and SESSIONID are required: getString throws if either is missing, which
            // jumps to the catch and skips every caller and called field. For example
            // {"status":"s1"} gives callEvent "s1" and leaves everything else null.
            callEvent = jo.getString(MsgConst.STATUS);

            sessionId = jo.getString(MsgConst.SESSIONID);

            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // leaves the field unset instead of throwing.
            if(!jo.isNull(MsgConst.CALLER_ID)) {
                Log.d(TAG, "has caller id");
                callerInfo.setCallerId(jo.getString(MsgConst.CALLER_ID));
            }

            if(!jo.isNull(MsgConst.CALLER_SN)) {
                callerInfo.setSerialNo(jo.getString(MsgConst.CALLER_SN));
            }

            if(!jo.isNull(MsgConst.CALLER_CLIENTTYPE)) {
                callerInfo.setClientType(jo.getString(MsgConst.CALLER_CLIENTTYPE));
            }

            if(!jo.isNull(MsgConst.CALLER_PUSHTYPE)) {
                callerInfo.setPushType(jo.getString(MsgConst.CALLER_PUSHTYPE));
            }

            if(!jo.isNull(MsgConst.CALLER_DEVICE)) {
                callerInfo.setDevice(jo.getString(MsgConst.CALLER_DEVICE));
            }

            // the called side is the locally logged-in user
            String calledId = SharedPreferenceUtil.getSharedPreferencesString(GlassManagerApp.
                    sharedInstance(), "userid");
            // Any calledUserId in the JSON is not read; the called id comes from the stored userid
            // preference.
            calledInfo.setCalledId(calledId);

            Log.d(TAG, "calledId " + calledId);

            if(!jo.isNull(MsgConst.CALLED_SN)) {
                calledInfo.setSerialNo(jo.getString(MsgConst.CALLED_SN));
            }

            if(!jo.isNull(MsgConst.CALLED_CLIENTTYPE)) {
                calledInfo.setClientType(jo.getString(MsgConst.CALLED_CLIENTTYPE));
            }

            if(!jo.isNull(MsgConst.CALLED_PUSHTYPE)) {
                calledInfo.setPushType(jo.getString(MsgConst.CALLED_PUSHTYPE));
            }

            if(!jo.isNull(MsgConst.CALLED_DEVICE)) {
                calledInfo.setDevice(jo.getString(MsgConst.CALLED_DEVICE));
            }

            // The token is read only for the called side; no caller token key is read.
            if(!jo.isNull(MsgConst.CALLED_TOKEN)) {
                calledInfo.setToken(jo.getString(MsgConst.CALLED_TOKEN));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCallEvent() {
        return callEvent;
    }

    public void setCallEvent(String callEvent) {
        this.callEvent = callEvent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public CallerInfo getCallerInfo() {
        return callerInfo;
    }

    public void setCallerInfo(CallerInfo callerInfo) {
        this.callerInfo = callerInfo;
    }

    public CalledInfo getCalledInfo() {
        return calledInfo;
    }

    public void setCalledInfo(CalledInfo calledInfo) {
        this.calledInfo = calledInfo;
    }

    @Override
    public String toString() {
        return "NotifyMsg{" +
                "callEvent='" + callEvent + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", callerInfo=" + callerInfo +
                ", calledInfo=" + calledInfo +
                '}';
    }
}
