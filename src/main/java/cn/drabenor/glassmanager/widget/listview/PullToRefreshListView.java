package cn.drabenor.glassmanager.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.Toast;

/**
 * List with one header row for pull-to-refresh and a load-more footer. Pulling down at the top
 * past the header's height and letting go calls OnRefreshListener.onRefresh; scrolling to the end
 * calls onLoadNextPage. Either indicator stays until resetAllState or setIdleState.
 */
public abstract class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener,
		IListViewListener {
	/**
	 * Header states, kept in mState. STATE_LOADING is only ever set by the load-more path and
	 * never drawn in the header.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING = 4;

	protected Context mContext;

	private OnRefreshListener mRefreshListener;

	private View mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderTip;
	private View mFooterContent;
	private int mHeaderHeight;

	private int mState = STATE_IDLE;
	private boolean mPulling;
	private float mDownY;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this list with attachToRoot false, so it gets list layout params;
		// addHeaderView attaches it.
		mHeaderView = inflater.inflate(R.layout.widget_refresh_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_refresh);
		mHeaderTip = (TextView) mHeaderView.findViewById(R.id.txt_refresh_tip);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.widget_refresh_header_height);
		// Not selectable, so the header is never an item click; the same holds for the footer.
		addHeaderView(mHeaderView, null, false);
		View footer = inflater.inflate(R.layout.widget_refresh_footer, this, false);
		mFooterContent = footer.findViewById(R.id.ll_load_more);
		addFooterView(footer, null, false);
		// Starts with the header pushed out of sight and the footer hidden.
		setIdleState();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Lets this view follow the scrolling of lv (normally itself) for load-more.
	 */
	public void uniteListView(ListView lv) {
		// This list does not register itself, so without this call onScroll never runs and
		// load-more never fires.
		lv.setOnScrollListener(this);
	}

	/**
	 * No refresh or load-more indicator showing, ready for the next pull or page.
	 */
	public void setIdleState() {
		setHeaderState(STATE_IDLE);
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * Ends a refresh or a page load.
	 */
	public void resetAllState() {
		setIdleState();
	}

	public void showMsg(String msg) {
		Toast.show(mContext, msg);
	}

	/**
	 * Called when the list is scrolled to its end while no refresh or load is running.
	 */
	protected abstract void onLoadNextPage();

	private void setHeaderState(int state) {
		mState = state;
		switch (state) {
		case STATE_IDLE:
			// A negative top padding of the full height moves the header above the list's top. For
			// example, a 60px header gets padding -60.
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderTip.setText(R.string.widget_pull_to_refresh);
			break;
		case STATE_PULL:
			mHeaderTip.setText(R.string.widget_pull_to_refresh);
			break;
		case STATE_RELEASE:
			mHeaderTip.setText(R.string.widget_release_to_refresh);
			break;
		case STATE_REFRESHING:
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderTip.setText(R.string.widget_refreshing);
			break;
		}
	}

	/**
	 * True only when the first row (the header) is shown and not scrolled up past the list
	 * padding. An empty list counts as at top.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing or loading, a new pull is ignored.
			if (mState == STATE_REFRESHING || mState == STATE_LOADING)
				break;
			if (!mPulling) {
				// The pull starts where the finger is when the list is at its top.
				if (ev.getY() > mDownY && isAtTop())
					mPulling = true;
				else mDownY = ev.getY();
			}
			if (mPulling) {
				// Half the finger's travel, so the header follows with some resistance.
				int pulled = (int) ((ev.getY() - mDownY) / 2);
				// Moving back above the start ends the pull and restarts it from here, so a later
				// downward move begins at 0.
				if (pulled <= 0) {
					mPulling = false;
					mDownY = ev.getY();
					setHeaderState(STATE_IDLE);
				} else {
					// Padding goes from -height toward 0 as pulled grows. For example, height 60
					// and pulled 30 give -30, half shown.
					mHeaderView.setPadding(0, pulled - mHeaderHeight, 0, 0);
					// Release is armed at pulled >= height, that is, after twice the header height
					// of finger travel.
					setHeaderState(pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL also refreshes once release is armed. An unarmed pull snaps back.
			if (mState == STATE_RELEASE) {
				setHeaderState(STATE_REFRESHING);
				if (mRefreshListener != null)
					mRefreshListener.onRefresh();
			} else if (mState == STATE_PULL) {
				setHeaderState(STATE_IDLE);
			}
			mPulling = false;
			break;
		}
		// The list still gets every event, so it scrolls as usual during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The counts include the header and footer rows.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a scroll by the user that ends at the last row loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mState == STATE_IDLE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// Set directly rather than through setHeaderState, so the header stays as it is. Only
			// setIdleState ends this state.
			mState = STATE_LOADING;
			mFooterContent.setVisibility(View.VISIBLE);
			onLoadNextPage();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
