/*
 * Mutable holder for the calling party: user id, client type, serial number, push type and device,
 * all strings that start as null. NotifyMsg sets each field only when its key is present and not
 * JSON null. RequestMsg.toJson writes all five under the calling* keys and turns a null into an
 * empty string.
 */
package cn.drabenor.glassmanager.interaction;

public class CallerInfo {
    private String callerId;
    private String clientType;
    private String serialNo;
    private String pushType;
    private String device;

    public String getCallerId() {
        return callerId;
    }

    public String getClientType() {
        return clientType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getPushType() {
        return pushType;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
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

    @Override
    public String toString() {
        // A null field prints as 'null' inside quotes, so this text cannot tell a null field from
        // that literal string.
        return "CallerInfo{" +
                "callerId='" + callerId + '\'' +
                ", clientType='" + clientType + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", pushType='" + pushType + '\'' +
                ", device='" + device + '\'' +
                '}';
    }
}
