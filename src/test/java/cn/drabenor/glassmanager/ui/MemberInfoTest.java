/*
 * Drives the member info screen opened from the Mine tab: edits go through dialogs, reach the
 * server after the screen is left, and the exit button logs out. typeInDialog relies on the click
 * just made having opened the newest dialog. serverGet reads back what the server holds, using a
 * token captured before the log-out.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 26: member info edits, sent to the server, and the log-out. */
public class MemberInfoTest extends MineTestBase {

	/**
	 * Works on whichever dialog is newest, so it must follow the click that opens the edit dialog.
	 */
	private void typeInDialog(String text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText(text);
		dialog.findViewById(R.id.txt_confirm).performClick();
	}

	@Test
	public void editsReachTheServerThenLogOutForgetsTheAccount() throws Exception {
		MainActivity main = mineTab("13800000001", "alice123");
		main.findViewById(R.id.rl_mine_manager).performClick();
		ActivityController<MemberInfoActivity> screen = started(main, MemberInfoActivity.class);
		MemberInfoActivity info = screen.get();
		assertEquals("Alice", ((TextView) info.findViewById(R.id.txt_nickname)).getText().toString());
		assertEquals("女", ((TextView) info.findViewById(R.id.txt_sex)).getText().toString());

		info.findViewById(R.id.rl_nickname).performClick();
		typeInDialog("Alice2");
		info.findViewById(R.id.rl_realname).performClick();
		typeInDialog("李新");
		// No dialog is answered for this row; the asserts below expect the click alone to change
		// the shown value to the one the server stores as 0.
		info.findViewById(R.id.rl_sex).performClick();
		info.findViewById(R.id.rl_brithday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 5 is June and the screen should show 1991-06-15.
		picker.updateDate(1991, 5, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's callback reaches the screen through the main looper; idling lets the text
		// update before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保密", ((TextView) info.findViewById(R.id.txt_sex)).getText().toString());
		assertEquals("1991-06-15", ((TextView) info.findViewById(R.id.txt_brithday)).getText().toString());

		// Saved now because the log-out below clears the member, while serverGet still needs this
		// token.
		final String token = GMMember.getInstance().getToken();
		// Leaving the screen (back, then pause) is what should send the edits. The upload is
		// asynchronous, so the nickname is polled first and the other fields are read once it
		// shows.
		info.onBackPressed();
		screen.pause();
		waitUntil("profile uploaded", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return new JSONObject(serverGet("user/infoToGlass", token)).getString("nickname").equals("Alice2");
			}
		});
		JSONObject profile = new JSONObject(serverGet("user/infoToGlass", token));
		assertEquals("李新", profile.getString("realname"));
		assertEquals("0", profile.getString("sex"));
		assertEquals("1991-06-15", profile.getString("birthday"));

		main.findViewById(R.id.rl_mine_manager).performClick();
		info = started(main, MemberInfoActivity.class).get();
		// Exit must start Main again, finish this screen, set the user id to an empty string and
		// leave no account to log in with.
		info.findViewById(R.id.btnExit).performClick();
		started(info, MainActivity.class);
		assertTrue(info.isFinishing());
		assertEquals("", GMMember.getInstance().getUserId());
		assertFalse(GMMember.getInstance().canLogin());
	}

	@Test
	public void badNicknameIsRefused() throws Exception {
		MainActivity main = mineTab("13800000001", "alice123");
		main.findViewById(R.id.rl_mine_manager).performClick();
		MemberInfoActivity info = started(main, MemberInfoActivity.class).get();
		info.findViewById(R.id.rl_nickname).performClick();
		// A space and a punctuation mark make the nickname invalid, and the shown name keeps its
		// old value.
		typeInDialog("Al ice!");
		assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("Alice", ((TextView) info.findViewById(R.id.txt_nickname)).getText().toString());
	}
}
