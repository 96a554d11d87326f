/*
 * sendCallRequest stores the message and its command in fields and posts the message JSON to the
 * address chosen for that command. The single shared callListener then hands a 200 body to
 * handleCallRequestResult, which reads those same fields. Because the fields hold only the latest
 * request, a second send before the first reply arrives changes which command the first reply is
 * handled as. 400 and other codes are only logged, and no caller is notified of any outcome.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.interaction.ReplyMsg;
import cn.drabenor.glassmanager.interaction.RequestMsg;
import cn.drabenor.glassmanager.videocall.VideoCallManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts video-call commands and, on a successful reply to CALL_OUTGOING, starts the outgoing call.
 */
public class CallStatusRequest extends BaseProxy {
  private static final String TAG = CallStatusRequest.class.getSimpleName();

  private GMHttpService mHttp;

  private VideoCallManager callManager;

  private RequestMsg mRequestMsg;

  private int mCommand;

  public CallStatusRequest() {
    this.mHttp = GMHttpService.getInstance();
    this.callManager = VideoCallManager.getSharedInstance();
  }

  public void sendCallRequest(RequestMsg msg) {
    // Both fields are set before posting because the reply listener reads them when the response
    // arrives.
    mRequestMsg = msg;
    mCommand = msg.getCommand();
    // For an unknown command getURL returns null, and that null is passed on to the post call as
    // is.
    mHttp.sendHttpPostRequest(getURL(mCommand), new GMHttpRequestParameters()
        .getVideoCallParameters().setBodyContent(msg.toJson().toString()), callListener);
  }

  private String getURL(int command) {
    String url;
    switch (command) {
      case VideoCallManager.CALL_OUTGOING:
        url = GMHttpUrl.applyUrl;
        break;

      case VideoCallManager.CALL_ACCEPT:
        url = GMHttpUrl.acceptUrl;
        break;

      case VideoCallManager.CALL_REJECT:
        url = GMHttpUrl.rejectUrl;
        break;

      case VideoCallManager.CALL_HANGUP:
        url = GMHttpUrl.terminateUrl;
        break;

      case VideoCallManager.CALL_BUSY:
        url = GMHttpUrl.busylineUrl;
        break;
      default:
        url = null;
        Log.d(TAG, "invalid command: " + command);
    }

    return url;
  }

  /**
   * Built with a null IResponseListener, so outcomes surface only through the log and through
   * callManager.
   */
  private RequestListener callListener = new RequestListener(null) {

    @Override
    public void onResponse(int code, Object value) {
      switch (code) {
        case 200:
          Log.d(TAG, "sendCallRequest: response: HTTP_OK");
          // This is the outer BaseProxy's handleResponseValue, so it also updates the inherited
          // result field.
          handleCallRequestResult(handleResponseValue(value));
          break;

        case 400:
          Log.d(TAG, "sendCallRequest: response: HTTP_BAD_REQUEST: " + handleResponseValue(value));
          break;

        default:
          Log.d(TAG, "sendCallRequest: response: default, code: " + code);
          break;
      }

    }

  };

  private void handleCallRequestResult(String response) {
    try {
      // A body that is not a JSON object lands in the catch below and is only logged.
      JSONObject jo = new JSONObject(response);
      ReplyMsg replyMsg = new ReplyMsg(jo);

      if (replyMsg.getReplyStatus() == ReplyMsg.REPLY_OK) {
        Log.d(TAG, "call request OK");
        switch (mCommand) {
          // Only CALL_OUTGOING acts on success; the other commands are accepted with no further step.
          case VideoCallManager.CALL_OUTGOING:
            // update callee name
            replyMsg.setCalledName(mRequestMsg.getCalledInfo().getDisplayName());
            // The reply carries the callee's display name taken from the stored request before
            // callManager starts the outgoing call.
            callManager.callOutgoing(replyMsg);
            break;

          case VideoCallManager.CALL_ACCEPT:
            break;

          case VideoCallManager.CALL_REJECT:
            break;

          case VideoCallManager.CALL_HANGUP:
            break;

          case VideoCallManager.CALL_BUSY:
            break;
        }

      } else {
        // A reply status other than REPLY_OK is only logged, with no change to call state.
        Log.d(TAG, "error: " + replyMsg.getErrorInfo());
      }
    } catch (JSONException e) {
      Log.d(TAG, " parse subscribe response error");
      e.printStackTrace();
    }
  }

}
