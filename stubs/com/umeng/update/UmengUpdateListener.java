/* Stand-in for the Umeng update SDK (no registry serves it): the listener of an update check. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
