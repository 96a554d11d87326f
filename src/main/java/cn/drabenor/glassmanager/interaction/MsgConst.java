/*
 * JSON key names shared by the call messages. NotifyMsg reads STATUS, SESSIONID, the calling* keys
 * and the called* keys other than CALLED_ID. ReplyMsg reads STATUS, then SESSIONID, TOKEN and
 * CALLED_ID inside its data object. RequestMsg.toJson writes SESSIONID, REASON and the calling*
 * and called* keys except CALLED_TOKEN.
 */
package cn.drabenor.glassmanager.interaction;

/**
 * Some const for msg transaction.
 */
public class MsgConst {
    /**
     * Top-level key in both notifications and replies; ReplyMsg compares its value with "ok" and
     * "error".
     */
    public static final String STATUS               = "status";
    public static final String SESSIONID            = "sessionId";
    public static final String CALLER_ID            = "callingUserId";
    public static final String CALLER_CLIENTTYPE    = "callingClientType";
    public static final String CALLER_PUSHTYPE      = "callingPushType";
    public static final String CALLER_SN            = "callingSerialNo";
    public static final String CALLER_DEVICE        = "callingDevice";
    public static final String CALLED_ID            = "calledUserId";
    public static final String CALLED_CLIENTTYPE    = "calledClientType";
    public static final String CALLED_PUSHTYPE      = "calledPushType";
    public static final String CALLED_TOKEN         = "calledToken";
    public static final String CALLED_SN            = "calledSerialNo";
    public static final String CALLED_DEVICE        = "calledDevice";
    public static final String REASON               = "terminateReason";
    public static final String TOKEN                = "token";
    public static final String USER_BUSY            = "userBusy";
    public static final String USER_HANGUP          = "userHangup";
}
