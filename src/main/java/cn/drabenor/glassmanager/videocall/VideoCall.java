/*
 * Plain mutable record of one video call: session id, token, date, an integer state and the caller
 * and called party info. VideoCallManager builds or receives these objects, copies their ids and
 * party info into outgoing requests, and hands them to observers. The setters store the given
 * references as they are and check nothing.
 */
package cn.drabenor.glassmanager.videocall;

import cn.drabenor.glassmanager.interaction.CalledInfo;
import cn.drabenor.glassmanager.interaction.CallerInfo;

import java.util.Date;

public class VideoCall {
    private String sessionId;
    private String token;

    private Date date;
    /**
     * Holds whatever int callers store; callOutgoing(ReplyMsg) puts the event code CALL_OUTGOING
     * (11) here, while the manager's transitions run on its own mState.
     */
    private int state;
    private CallerInfo callerInfo;
    private CalledInfo calledInfo;

    public String getSessionID() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public Date getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public void setSessionID(String id) {
        this.sessionId = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setState(int state) {
        this.state = state;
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
        return "VideoCall{" +
                "sessionId='" + sessionId + '\'' +
                ", token='" + token + '\'' +
                ", date=" + date +
                ", state=" + state +
                ", callerInfo=" + callerInfo +
                ", calledInfo=" + calledInfo +
                '}';
    }
}
