/*
 * Turns incoming-call events from VideoCallManager into heads-up notifications. init keeps the
 * Context and registers an observer whose onComing wraps the call in a Message; the Handler's
 * handleMessage then hands that call and the stored Context to NotificationHelper.showHeadsUp. The
 * other callbacks only log. init must run before the first incoming call, and each call to it
 * registers one more observer.
 */
package cn.drabenor.glassmanager.videocall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.drabenor.glassmanager.mqtt.NotificationHelper;

public class VideoCallDispenseHelper {
    private static String TAG = VideoCallDispenseHelper.class.getSimpleName();
    private static VideoCallDispenseHelper mInstance = new VideoCallDispenseHelper();
    private static LCMController mController;
    private static Context mContext;

    private static final int MSG_SHOW_HEADSUP_INCOMING = 1001;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that initializes this
     * class; showHeadsUp runs there, not on the thread that reported the call.
     */
    private static Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_HEADSUP_INCOMING: {
                    Log.d(TAG, "onComing: MSG_SHOW_HEADSUP ");
                    final NotificationHelper helper = NotificationHelper.getInstance();
                    helper.showHeadsUp(mContext, (VideoCall) msg.obj);
                    break;
                }
            }
        }
    };


    public static VideoCallDispenseHelper getInstance() {
        return mInstance;
    }

    public static void init(Context context) {
        mContext = context;

        Log.d(TAG, "VideoCallDispenseHelper init: ");
        VideoCallManager.getSharedInstance().registerObserver(new VideoCallManager.CallingObserver() {
            @Override
            public void onComing(VideoCall call) {
                Log.d(TAG, "onComing: " + call.getSessionID());
                // The call rides in obj and is cast back to VideoCall in handleMessage.
                final Message msg = new Message();
                msg.what = MSG_SHOW_HEADSUP_INCOMING;
                msg.obj = call;
                mHandle.sendMessage(msg);
            }

            @Override
            public void onOutgoing(VideoCall call) {
                Log.d(TAG, "onOutgoing: " + call.getSessionID());
            }

            @Override
            public void onIncall(VideoCall call) {
                Log.d(TAG, "onIncall: " + call.getSessionID());
            }

            @Override
            public void onFinished(VideoCall call) {
                Log.d(TAG, "onFinished: " + call.getSessionID());
            }

            @Override
            public void onError(String code, String desc) {
                Log.d(TAG, "onError: " + desc.toString());
            }
        });
    }

}
