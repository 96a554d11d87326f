/*
 * Runs MyDialog inside a Robolectric activity and drives it by clicks on its views to show that
 * the listener decides when it closes. Confirm stays open until the overridden onConfirm reaches
 * super. The cancel button and the back key each reach onCancle. A click on the password row is
 * handed to the OnPasswordVisibilityListener.
 */
package cn.drabenor.glassmanager.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.drabenor.glassmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MyDialog's buttons as the screens use them: the listener's super calls close the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {
	private Activity activity;
	/**
	 * Counts listener calls; it starts at zero in every test because JUnit creates a new test
	 * object for each test method.
	 */
	private int calls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void confirmClosesOnlyThroughSuper() {
		View body = activity.getLayoutInflater().inflate(R.layout.dialog_change_btdevicename, null);
		final EditText edit = (EditText) body.findViewById(R.id.edit_devicename);
		MyDialog dialog = new MyDialog(activity, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onConfirm() {
				// as the rename dialog: an empty name keeps the dialog open
				if (!edit.getText().toString().trim().isEmpty())
					super.onConfirm();
			}
		});
		dialog.setDialogView(body);
		dialog.show();
		// The field is still empty, so onConfirm skips super and the dialog has to stay up.
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertTrue(dialog.isShowing());
		edit.setText("C100");
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelButtonAndBackRunOnCancle() {
		MyDialog dialog = new MyDialog(activity, new MyDialog.OnCustomDialogListener() {
			@Override
			public void onCancle() {
				super.onCancle();
				calls++;
			}
		});
		dialog.show();
		dialog.findViewById(R.id.txt_cancle).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.onBackPressed();
		// Runs whatever the back press queued on the main looper, so the dialog state and the
		// count are settled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// One call from the cancel button and one from the back press.
		assertEquals(2, calls);
	}

	@Test
	public void passwordRowAsksTheCaller() {
		MyDialog dialog = new MyDialog(activity, null, new MyDialog.OnPasswordVisibilityListener() {
			@Override
			public boolean updateCheckBox() {
				calls++;
				return true;
			}
		});
		// This layout holds img_pwd_visibility, whose parent row is what gets clicked below.
		dialog.setDialogView(activity.getLayoutInflater().inflate(R.layout.dialog_create_wifi_qr, null));
		dialog.show();
		((View) dialog.findViewById(R.id.img_pwd_visibility).getParent()).performClick();
		// A single click on the icon's parent row reaches updateCheckBox exactly once.
		assertEquals(1, calls);
	}
}
