package cn.drabenor.glassmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Vertical layout that reports a downward pull on itself to its RefreshListener. Touches that a
 * child handles (a list, a pager) stay with the child; there is no indicator to wait on.
 */
public class RefreshableView extends LinearLayout {

    /** Pull distance, in dp, that counts as a refresh. */
    private static final int PULL_DISTANCE_DP = 60;

    private RefreshListener mRefreshListener;

    private float mDownY;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Returning true on DOWN makes the UP come here too, but only for touches no child
                // consumed.
                return true;
            case MotionEvent.ACTION_UP:
                // Pixels to dp. For example, density 2 and 150px down give 75dp, which is at least
                // 60 and triggers a refresh.
                float pulled = (event.getY() - mDownY) / getResources().getDisplayMetrics().density;
                if (pulled >= PULL_DISTANCE_DP && mRefreshListener != null)
                    mRefreshListener.onRefresh(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }
}
