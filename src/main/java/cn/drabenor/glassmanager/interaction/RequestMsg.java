/*
 * Builds the JSON body of an outgoing call request from a session id, a terminate reason and
 * optional caller and called records. Callers fill the fields through setters and then call
 * toJson. The command field is kept on the object and printed by toString, but it is not written
 * to the JSON.
 */
package cn.drabenor.glassmanager.interaction;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMsg {
    private static final String TAG = RequestMsg.class.getSimpleName();
    private int command;
    private String sessionId;
    private String terminateReason;
    private CallerInfo callerInfo;
    private CalledInfo calledInfo;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public CalledInfo getCalledInfo() {
        return calledInfo;
    }

    public void setCalledInfo(CalledInfo calledInfo) {
        this.calledInfo = calledInfo;
    }

    public CallerInfo getCallerInfo() {
        return callerInfo;
    }

    public void setCallerInfo(CallerInfo callerInfo) {
        this.callerInfo = callerInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTerminateReason() {
        return terminateReason;
    }

    public void setTerminateReason(String terminateReason) {
        this.terminateReason = terminateReason;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null sessionId leaves
            // SESSIONID out of the JSON, unlike the other keys here.
            jo.put(MsgConst.SESSIONID, sessionId);
            // The reason key is always present; a null reason is sent as an empty string.
            if(terminateReason != null) {
                jo.put(MsgConst.REASON, terminateReason);
            } else {
                jo.put(MsgConst.REASON, "");
            }

            // A null callerInfo leaves out all five calling* keys. A present one writes all five:
            // an id of "u1" with nothing else set gives callingUserId "u1" and four empty strings.
            if(callerInfo != null) {
                if(callerInfo.getCallerId() != null) {
                    jo.put(MsgConst.CALLER_ID, callerInfo.getCallerId());
                } else {
                    jo.put(MsgConst.CALLER_ID, "");
                }
                if(callerInfo.getClientType() != null) {
                    jo.put(MsgConst.CALLER_CLIENTTYPE, callerInfo.getClientType());
                } else {
                    jo.put(MsgConst.CALLER_CLIENTTYPE, "");
                }
                if(callerInfo.getSerialNo() != null) {
                    jo.put(MsgConst.CALLER_SN, callerInfo.getSerialNo());
                } else {
                    jo.put(MsgConst.CALLER_SN, "");
                }
                if(callerInfo.getPushType() != null) {
                    jo.put(MsgConst.CALLER_PUSHTYPE, callerInfo.getPushType());
                } else {
                    jo.put(MsgConst.CALLER_PUSHTYPE, "");
                }
                if(callerInfo.getDevice() != null) {
                    jo.put(MsgConst.CALLER_DEVICE, callerInfo.getDevice());
                } else {
                    jo.put(MsgConst.CALLER_DEVICE, "");
                }
            }

            // The same rule holds for the called side. Its token is not among the written keys, so
            // a token parsed by NotifyMsg is not carried into this JSON.
            if(calledInfo != null) {
                if(calledInfo.getCalledId() != null) {
                    jo.put(MsgConst.CALLED_ID, calledInfo.getCalledId());
                } else {
                    jo.put(MsgConst.CALLED_ID, "");
                }
                if(calledInfo.getClientType() != null) {
                    jo.put(MsgConst.CALLED_CLIENTTYPE, calledInfo.getClientType());
                } else {
                    jo.put(MsgConst.CALLED_CLIENTTYPE, "");
                }
                if(calledInfo.getSerialNo() != null) {
                    jo.put(MsgConst.CALLED_SN, calledInfo.getSerialNo());
                } else {
                    jo.put(MsgConst.CALLED_SN, "");
                }
                if(calledInfo.getPushType() != null) {
                    jo.put(MsgConst.CALLED_PUSHTYPE, calledInfo.getPushType());
                } else {
                    jo.put(MsgConst.CALLED_PUSHTYPE, "");
                }
                if(calledInfo.getDevice() != null) {
                    jo.put(MsgConst.CALLED_DEVICE, calledInfo.getDevice());
                } else {
                    jo.put(MsgConst.CALLED_DEVICE, "");
                }

            }
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only if a put throws; callers then get null instead of a partial object.
        return null;
    }


    @Override
    public String toString() {
        return "RequestMsg{" +
                "command=" + command +
                "calledInfo=" + calledInfo +
                ", callerInfo=" + callerInfo +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
