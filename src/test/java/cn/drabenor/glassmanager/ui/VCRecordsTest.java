/*
 * Checks the call records screen against the server. Two records posted as Alice join the seeded
 * call, and rows are found by their state text. Deleting one must shrink both the server's list
 * and the screen's adapter. The last check is that a reused row view drops the hidden terminal
 * icon of the row it showed before.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the call records screen lists Alice's records (Bob's call from the seed), deletes one; each row shows its own record. */
public class VCRecordsTest extends FriendScreensBase {

	@Test
	public void listsAndDeletesARecord() throws Exception {
		VideoFriendActivity friends = openVideoFriends();
		// two more calls from Bob, as the glasses uploaded them: rejected, then connected
		for (String[] call : new String[][] { { "s-1002-8", "Reject" }, { "s-1002-9", "Connected" } }) {
			asAlice("POST", System.getProperty("videoCall") + "vcrecord/recordhis", new JSONObject()
					.put("recordId", call[0]).put("contactId", "1002").put("ringType", "CallIn")
					.put("callType", call[1]).put("terminalType", "Glass").put("callTime", 1430443000000L)
					.put("callDuration", 0).toString());
		}
		friends.findViewById(R.id.rl_call_records).performClick();
		VCRecordsActivity screen = nextScreen(friends, VCRecordsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview_records);

		View bob = row(list, R.id.txt_state, "呼入01分05秒");
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.txt_vcname)).getText().toString());
		View rejected = row(list, R.id.txt_state, "未接听");
		// A rejected call's row hides its terminal icon, the state a recycled row must not carry
		// over.
		assertEquals(View.GONE, rejected.findViewById(R.id.img_terminal).getVisibility());
		rejected.findViewById(R.id.txt_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertFalse(dialog.isShowing());
		// Three records minus the deleted one leaves 2. The list wraps its adapter for headers, so
		// the count is read from the wrapped adapter.
		waitUntil("the record gone", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return new JSONObject(asAlice("GET", System.getProperty("videoCall") + "vcrecord/recordhis", null))
						.getJSONArray("data").length() == 2
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2;
			}
		});
		// the rejected call's row now shows a connected call, with its terminal icon
		shadowOf(Looper.getMainLooper()).idle();
		// Header rows may lack the icon, so null is allowed; any row that has it must show it.
		for (int i = 0; i < list.getChildCount(); i++) {
			View terminal = list.getChildAt(i).findViewById(R.id.img_terminal);
			assertTrue(terminal == null || terminal.getVisibility() == View.VISIBLE);
		}
	}
}
