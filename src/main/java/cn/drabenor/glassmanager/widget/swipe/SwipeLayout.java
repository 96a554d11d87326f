package cn.drabenor.glassmanager.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row that a horizontal drag slides open. Its first child is the bottom view (the actions)
 * and its last child the surface (the row content). The bottom view sits at the right edge; a
 * drag to the left moves the surface off it. Past half the bottom width the row opens, else it
 * closes again.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Milliseconds for an open or close slide.
     */
    private static final int ANIMATION_DURATION = 200;

    private final int mTouchSlop;

    private boolean mSwipeEnabled = true;

    private boolean mOpen;

    private boolean mDragging;

    /**
     * mDownTranslation lets a drag continue from where the surface is; on an open row it starts at
     * -bottom width.
     */
    private float mDownX, mDownY, mDownTranslation;

    private OnSwipeListener mSwipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hidden while closed, so it cannot show through a surface without a background.
        if (getChildCount() > 1)
            getBottomView().setVisibility(INVISIBLE);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View bottomView = getBottomView();
            int r = getWidth() - getPaddingRight();
            // The bottom view is always placed flush with the right padding, keeping its own top
            // and bottom, whatever its gravity.
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r,
                    bottomView.getBottom());
            // A row laid out again keeps its open state.
            if (mOpen && !mDragging)
                getSurfaceView().setTranslationX(-bottomView.getWidth());
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * With fewer than two children there is nothing to slide. onOpen fires only on a change from
     * closed to open.
     */
    public void open(boolean smooth) {
        if (getChildCount() < 2)
            return;
        getBottomView().setVisibility(VISIBLE);
        moveSurface(-getBottomView().getWidth(), smooth, false);
        if (!mOpen) {
            mOpen = true;
            if (mSwipeListener != null)
                mSwipeListener.onOpen(this);
        }
    }

    public void close(boolean smooth) {
        // A row that is closed and at rest is left alone. A surface left partly slid still
        // settles.
        if (getChildCount() < 2 || (!mOpen && getSurfaceView().getTranslationX() == 0))
            return;
        settleClosed(smooth);
    }

    /**
     * Unlike close, this always slides back; it is used to end a drag that did not open.
     */
    private void settleClosed(boolean smooth) {
        moveSurface(0, smooth, true);
        if (mOpen) {
            mOpen = false;
            if (mSwipeListener != null)
                mSwipeListener.onClose(this);
        }
    }

    private void moveSurface(float translation, boolean smooth, final boolean hideBottom) {
        View surface = getSurfaceView();
        // A cancelled animation skips its end action, so a stale close cannot hide the bottom view
        // after a new open.
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(translation).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the bottom only if the row is still closed when the slide
                            // ends.
                            if (hideBottom && !mOpen)
                                getBottomView().setVisibility(INVISIBLE);
                        }
                    });
        } else {
            surface.setTranslationX(translation);
            if (hideBottom)
                getBottomView().setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a horizontal drag is recognised, the touch is taken from the children.
        return trackDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        if (trackDrag(ev)) {
            if (!wasDragging) {
                // The drag takes over: the row is no longer pressed and will not be clicked.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The FrameLayout gets a cancel, so the row drops its pressed state and the tap is
                // not clicked.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev) || wasDragging;
    }

    /**
     * A tap on the row is the list's item click.
     */
    @Override
    public boolean performClick() {
        if (getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) getParent();
            int position = list.getPositionForView(this);
            // INVALID_POSITION when the row is not in the list, and then it behaves as a plain
            // view click.
            if (position != AdapterView.INVALID_POSITION)
                return list.performItemClick(this, position, list.getItemIdAtPosition(position));
        }
        return super.performClick();
    }

    /**
     * Follows a horizontal drag. Returns true while the touch is a drag of this row.
     */
    private boolean trackDrag(MotionEvent ev) {
        if (!mSwipeEnabled || getChildCount() < 2)
            return false;
        View surface = getSurfaceView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTranslation = surface.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag needs more horizontal travel than the touch slop and than the vertical
                // travel. For example, dx 20 and dy 15 with slop 16 start one.
                if (!mDragging && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    surface.animate().cancel();
                    getBottomView().setVisibility(VISIBLE);
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Clamped to [-bottom width, 0]. For example, width 150, start -150 and dx +40
                    // give -110.
                    float translation = Math.max(-getBottomView().getWidth(),
                            Math.min(0, mDownTranslation + dx));
                    surface.setTranslationX(translation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Past half the width it opens. For example, width 150 opens beyond 75px.
                    if (-surface.getTranslationX() > getBottomView().getWidth() / 2f)
                        open(true);
                    else settleClosed(true);
                    // The UP ending a drag is consumed, so it is never a click.
                    return true;
                }
                break;
        }
        return mDragging;
    }

    void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Lets BaseSwipeAdapter follow which rows are open.
     */
    interface OnSwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }
}
