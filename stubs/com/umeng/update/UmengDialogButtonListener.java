/* Stand-in for the Umeng update SDK (no registry serves it): the update dialog's buttons, 6 update, 7 not now. */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
