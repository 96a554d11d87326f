/*
 * Tracks one video call through four states (IDLE, OUTGOING, INCOMING, INCALL) and reports each
 * transition to registered observers. Public methods turn local actions, remote notifications and
 * the live flag into event codes. handleCallEvent dispatches on mState to a per-state handler,
 * which calls setState; setState notifies every observer and, on IDLE, drops mCurrentCall. accept,
 * reject, hangup and the busy reply also send a RequestMsg through MHttpService before the event.
 * An event that the current state does not handle is logged and leaves the state unchanged.
 */
package cn.drabenor.glassmanager.videocall;

import android.os.Build;
import android.util.Log;

import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.interaction.CalledInfo;
import cn.drabenor.glassmanager.interaction.CallerInfo;
import cn.drabenor.glassmanager.interaction.ReplyMsg;
import cn.drabenor.glassmanager.interaction.RequestMsg;

import java.util.ArrayList;
import java.util.List;

public class VideoCallManager {
    private static final String TAG = VideoCallManager.class.getSimpleName();

    public static final int IDLE = 0;
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    public static final int INCALL = 3;

    /**
     * Event codes fed to handleCallEvent; accept, reject, hangup and busy also become the command
     * of the RequestMsg sent through MHttpService.
     */
    public static final int CALL_COMING = 10;
    public static final int CALL_OUTGOING = 11;

    public static final int CALL_ACCEPT = 12;
    public static final int CALL_REJECT = 13;
    public static final int CALL_HANGUP = 14;

    public static final int CALL_REMOTE_ANSWERED = 15;
    public static final int CALL_REMOTE_REJECT = 16;
    public static final int CALL_REMOTE_HANGUP = 17;

    public static final int GALNOTO_STATE = 18;

    public static final int CALL_BUSY = 19;

    private static VideoCallManager mSharedInstance = new VideoCallManager();

    private int mState = IDLE;
    private VideoCall mCurrentCall;
    /**
     * Notified in registration order; an observer added twice is called twice, and unregister
     * removes one occurrence.
     */
    private List<CallingObserver> mObserver = new ArrayList<>();
    private boolean mGalnotoState;

    public interface CallingObserver {
        void onComing(VideoCall call);

        void onOutgoing(VideoCall call);

        void onIncall(VideoCall call);

        void onFinished(VideoCall call);

        void onError(String errcode, String errdesc);
    }

    public static VideoCallManager getSharedInstance() {
        return mSharedInstance;
    }

    public void registerObserver(CallingObserver observer) {
        mObserver.add(observer);
    }

    public void unregisterObserver(CallingObserver observer) {
        mObserver.remove(observer);
    }

    /**
     * Always returns 0. Only an incoming call that finds the manager idle becomes mCurrentCall; a
     * busy one is answered and leaves the current call as it was.
     */
    public int callComing(VideoCall call) {
        Log.d(TAG, "callComing: " + call.getSessionID());

        // Overwritten with this device's serial and fixed client strings before the busy check, so
        // a busy reply carries them too; getCalledInfo must not return null.
        CalledInfo calledinfo = call.getCalledInfo();
        calledinfo.setSerialNo(Build.SERIAL);
        calledinfo.setClientType("DeviceManager");
        calledinfo.setPushType("DrabenorMQTT");
        calledinfo.setDevice("C100");

        // Any non-idle state answers the second caller with CALL_BUSY and leaves the current state
        // and call unchanged.
        if (mState != IDLE) {
            sendRequest(call, CALL_BUSY, "");
        } else {
            Log.d(TAG, "set coming call as current call");
            mCurrentCall = call;
            handleCallEvent(CALL_COMING);
        }

        return 0;
    }

    public VideoCall getCurrentcall() {
        Log.d(TAG, "getCurrentcall");
        return mCurrentCall;
    }

    /**
     * Like the ReplyMsg overload, this makes call the current call before the event, so observers
     * receive it.
     */
    public int callOutgoing(VideoCall call) {
        Log.d(TAG, "callOutgoing: " + call.getSessionID());
        // Replaces mCurrentCall without checking mState; if the manager is not IDLE, CALL_OUTGOING
        // is logged as invalid and the state stays, yet the current call is now this one.
        mCurrentCall = call;
        handleCallEvent(CALL_OUTGOING);
        return 0;
    }

    public int callOutgoing(ReplyMsg replyMsg) {
        Log.d(TAG, "callOutgoing: " + replyMsg.getSessionId());

        mCurrentCall = new VideoCall();
        mCurrentCall.setToken(replyMsg.getToken());
        mCurrentCall.setSessionID(replyMsg.getSessionId());

        CalledInfo calledInfo = new CalledInfo();
        calledInfo.setCalledId(replyMsg.getCalledId());
        mCurrentCall.setCalledInfo(calledInfo);

        CallerInfo callerInfo = new CallerInfo();
        // The caller id comes from VideoInfo's local user id, which is null until something sets
        // it.
        callerInfo.setCallerId(VideoInfo.getInstance().getLocalUserId());
        callerInfo.setSerialNo(Build.SERIAL);
        callerInfo.setClientType("DeviceManager");
        callerInfo.setPushType("DrabenorMQTT");
        callerInfo.setDevice("C100");
        mCurrentCall.setCallerInfo(callerInfo);

        mCurrentCall.setState(CALL_OUTGOING);


        handleCallEvent(CALL_OUTGOING);
        return 0;
    }

    public int accept(VideoCall call) {
        Log.d(TAG, "accept: " + call.getSessionID());
        // The request is sent in any state; only INCOMING handles CALL_ACCEPT, moving to INCALL
        // and firing onIncall. Example: callComing in IDLE gives INCOMING (2), accept gives INCALL
        // (3), and hangup gives IDLE (0) with onFinished.
        sendRequest(call, CALL_ACCEPT, null);
        handleCallEvent(CALL_ACCEPT);
        return 0;
    }

    public int reject(VideoCall call) {
        Log.d(TAG, "reject: " + call.getSessionID());
        // Sent regardless of state; INCOMING and OUTGOING both return to IDLE on CALL_REJECT,
        // while IDLE and INCALL ignore it.
        sendRequest(call, CALL_REJECT, null);
        handleCallEvent(CALL_REJECT);
        return 0;
    }

    public int hangup(VideoCall call) {
        if (call != null) {
            Log.d(TAG, "hangup: " + call.getSessionID());
            // Nothing is sent while IDLE; every other state treats CALL_HANGUP as a move to IDLE.
            if (mState != IDLE) {
                sendRequest(call, CALL_HANGUP, "userHangup");
                handleCallEvent(CALL_HANGUP);
            }
        } else {
            Log.d(TAG, "hangup while call is null");
        }

        return 0;
    }

    /**
     * Remote events send no request and use call only for logging; the transition acts on
     * mCurrentCall. In OUTGOING this gives INCALL, and in INCOMING it returns to IDLE.
     */
    public int remoteAnswered(VideoCall call) {
        Log.d(TAG, "remoteAnswered: " + call.getSessionID());
        handleCallEvent(CALL_REMOTE_ANSWERED);
        return 0;
    }

    public int remoteReject(VideoCall call) {
        Log.d(TAG, "remoteReject: " + call.getSessionID());
        handleCallEvent(CALL_REMOTE_REJECT);
        return 0;
    }

    public int remoteHangup(VideoCall call) {
        Log.d(TAG, "remoteHangup: " + call.getSessionID());
        handleCallEvent(CALL_REMOTE_HANGUP);
        return 0;
    }

    /**
     * The flag is stored before the event because the state handlers read mGalnotoState: true
     * moves to INCALL, false moves to IDLE.
     */
    public int galnotoStateChanged(boolean live) {
        Log.d(TAG, "galnotoStateChanged: " + live);
        mGalnotoState = live;
        handleCallEvent(GALNOTO_STATE);
        return 0;
    }

    public int getState() {
        return mState;
    }

    public void onError(String code, String desc) {
        Log.d(TAG, "onError: " + code + " desc: " + desc);
        // Forces IDLE, so observers first get onFinished with the current call, which may be null,
        // then onError; mCurrentCall is cleared either way.
        setState(IDLE);
        for (CallingObserver o : mObserver) {
            o.onError(code, desc);
        }
    }

    private void sendRequest(VideoCall call, int event, String reason) {
        Log.d(TAG, "sendRequest: event: " + event);
        RequestMsg requestMsg = new RequestMsg();
        requestMsg.setCommand(event);
        // accept and reject pass null, leaving the terminate reason unset; busy and hangup pass a
        // string, which is set.
        if (reason != null) {
            requestMsg.setTerminateReason(reason);
        }

        // Session id and both party infos come from the passed call, not from mCurrentCall.
        requestMsg.setSessionId(call.getSessionID());
        requestMsg.setCalledInfo(call.getCalledInfo());
        requestMsg.setCallerInfo(call.getCallerInfo());
        MHttpService.getInstance().getCallStatusRequest().sendCallRequest(requestMsg);
    }

    /**
     * Returns mState after the transition, but no caller here uses the value.
     */
    private int handleCallEvent(int event) {
        Log.d(TAG, "mState: " + mState + " event: " + event);
        switch (mState) {
            case IDLE:
                handleWhenIdle(event);
                break;
            case OUTGOING:
                handleWhenOutgoing(event);
                break;
            case INCOMING:
                handleWhenIncoming(event);
                break;
            case INCALL:
                handleWhenIncall(event);
                break;
            default:
                Log.d(TAG, "invalid state");
        }
        return mState;
    }

    /**
     * Only CALL_COMING and CALL_OUTGOING leave IDLE; hangup, remote events and the live flag are
     * ignored here, so a GALNOTO_STATE in IDLE notifies no one.
     */
    private int handleWhenIdle(int event) {
        Log.d(TAG, "handleWhenIdle: " + event);
        switch (event) {
            case CALL_COMING:
                setState(INCOMING);
                break;
            case CALL_OUTGOING:
                setState(OUTGOING);
                break;
            default:
                Log.d(TAG, "invalid event");
        }
        return 0;
    }

    private int handleWhenIncoming(int event) {
        Log.d(TAG, "handleWhenIncoming: " + event);
        switch (event) {
            case CALL_ACCEPT:
                setState(INCALL);
                break;
            case CALL_REJECT:
            case CALL_HANGUP:
                setState(IDLE);
                break;
            // Both leave INCOMING for IDLE even though they are logged as invalid, so observers
            // get onFinished.
            case CALL_REMOTE_ANSWERED:
            case CALL_REMOTE_REJECT:
                setState(IDLE);
                Log.d(TAG, "invalid event");
                break;
            case CALL_REMOTE_HANGUP:
                setState(IDLE);
                break;
            case GALNOTO_STATE: {
                if (mGalnotoState) {
                    setState(INCALL);
                } else {
                    setState(IDLE);
                }
                break;
            }
            default:
                Log.d(TAG, "invalid event");
        }

        return 0;
    }

    /**
     * OUTGOING has no CALL_REMOTE_HANGUP case, so that event is logged and the state stays
     * OUTGOING.
     */
    private int handleWhenOutgoing(int event) {
        Log.d(TAG, "handleWhenOutgoing: " + event);
        switch (event) {
            case CALL_REJECT:
                setState(IDLE);
                break;
            case CALL_HANGUP:
                setState(IDLE);
                break;
            case CALL_REMOTE_REJECT:
                setState(IDLE);
                break;
            case CALL_REMOTE_ANSWERED:
                setState(INCALL);
                break;
            case GALNOTO_STATE:
                if (mGalnotoState) {
                    setState(INCALL);
                } else {
                    setState(IDLE);
                }
                break;
            default:
                Log.d(TAG, "invalid event");
        }

        return 0;
    }

    private int handleWhenIncall(int event) {
        Log.d(TAG, "handleWhenIncall: " + event);
        switch (event) {
            case CALL_HANGUP:
                setState(IDLE);
                break;
            case CALL_REMOTE_HANGUP:
                setState(IDLE);
                break;
            // A true flag while INCALL calls setState(INCALL) again, so observers receive onIncall
            // a second time.
            case GALNOTO_STATE:
                if (mGalnotoState) {
                    setState(INCALL);
                } else {
                    setState(IDLE);
                }
                break;
            default:
                Log.d(TAG, "invalid event");
        }

        return 0;
    }

    /**
     * Notifies even when newState equals the old state, and runs the observers synchronously on
     * the caller's thread.
     */
    private int setState(int newState) {
        Log.d(TAG, "setState: " + newState);
        mState = newState;
        switch (mState) {
            case IDLE:
                // onFinished runs before mCurrentCall is cleared, so observers still see the
                // ending call; observers must not register or unregister during these loops, since
                // the ArrayList iterator would throw ConcurrentModificationException.
                for (CallingObserver o : mObserver) {
                    o.onFinished(mCurrentCall);
                }
                mCurrentCall = null;
                break;
            case OUTGOING:
                for (CallingObserver o : mObserver) {
                    o.onOutgoing(mCurrentCall);
                }
                break;
            case INCOMING:
                for (CallingObserver o : mObserver) {
                    o.onComing(mCurrentCall);
                }
                break;
            case INCALL:
                for (CallingObserver o : mObserver) {
                    o.onIncall(mCurrentCall);
                }
                break;
            default:
                Log.d(TAG, "invalid state");
        }

        return mState;
    }
}
