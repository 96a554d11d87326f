/*
 * Holds the identity fields of the called side as plain strings, each set and read through its own
 * accessor, with no parsing or checks of its own. Fields start null and change only through the
 * setters. With no equals or hashCode, two instances holding the same values are still different
 * objects to collections.
 */
package cn.drabenor.glassmanager.interaction;

/**
 * Identity of the called side of a call. For an incoming call calledId is the logged-in user and
 * token is the called user's token; fields the message leaves out stay null.
 */
public class CalledInfo {
    private String calledId;
    private String clientType;
    private String serialNo;
    private String pushType;
    private String device;
    private String token;
    private String displayName;

    public String getCalledId() {
        return calledId;
    }

    public void setCalledId(String calledId) {
        this.calledId = calledId;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Each value is quoted, so an unset field prints as calledId='null'; token is not included
        // in the output.
        return "CalledInfo{" +
                "calledId='" + calledId + '\'' +
                ", clientType='" + clientType + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", pushType='" + pushType + '\'' +
                ", device='" + device + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
