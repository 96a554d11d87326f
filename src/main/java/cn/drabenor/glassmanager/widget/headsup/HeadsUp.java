package cn.drabenor.glassmanager.widget.headsup;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

/**
 * A heads-up to show with HeadsUpManager: a status-bar notification (icon, intent) and a view
 * shown on top of the screen.
 */
public class HeadsUp {
	private final Context mContext;
	private int mSmallIcon;
	private PendingIntent mContentIntent;
	private boolean mLocalOnly;
	/** Stays until HeadsUpManager.cancel; otherwise it goes away by itself after a while. */
	private boolean mSticky;
	/** Cannot be cleared by the user. */
	private boolean mFixed;
	private View mCustomView;

	/**
	 * Private, so instances come only from Builder. Icon, intent and local-only are set there;
	 * sticky, fixed and the view are set on the built object.
	 */
	private HeadsUp(Context context) {
		mContext = context;
	}

	public void setSticky(boolean sticky) {
		mSticky = sticky;
	}

	public void setFixed(boolean fixed) {
		mFixed = fixed;
	}

	public void setCustomView(View view) {
		mCustomView = view;
	}

	/**
	 * These package-private getters are read by HeadsUpManager.
	 */
	Context getContext() {
		return mContext;
	}

	int getSmallIcon() {
		return mSmallIcon;
	}

	PendingIntent getContentIntent() {
		return mContentIntent;
	}

	boolean isLocalOnly() {
		return mLocalOnly;
	}

	boolean isSticky() {
		return mSticky;
	}

	boolean isFixed() {
		return mFixed;
	}

	View getCustomView() {
		return mCustomView;
	}

	public static class Builder {
		private final HeadsUp mHeadsUp;

		public Builder(Context context) {
			mHeadsUp = new HeadsUp(context);
		}

		public Builder setSmallIcon(int icon) {
			mHeadsUp.mSmallIcon = icon;
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mHeadsUp.mContentIntent = intent;
			return this;
		}

		public Builder setLocalOnly(boolean localOnly) {
			mHeadsUp.mLocalOnly = localOnly;
			return this;
		}

		/**
		 * Returns the same object on every call, so later Builder calls change a heads-up already
		 * built.
		 */
		public HeadsUp buildHeadUp() {
			return mHeadsUp;
		}
	}
}
