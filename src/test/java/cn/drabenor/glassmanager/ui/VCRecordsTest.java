package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the call records screen lists Alice's records (Bob's call from the seed), deletes one. */
public class VCRecordsTest extends FriendScreensBase {

	@Test
	public void listsAndDeletesARecord() throws Exception {
		VideoFriendActivity friends = openVideoFriends();
		friends.findViewById(R.id.rl_call_records).performClick();
		VCRecordsActivity screen = nextScreen(friends, VCRecordsActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview_records);

		View bob = row(list, R.id.txt_vcname, "Bob");
		assertEquals("呼入01分05秒", ((TextView) bob.findViewById(R.id.txt_state)).getText().toString());
		bob.findViewById(R.id.txt_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.txt_confirm).performClick();
		assertFalse(dialog.isShowing());
		waitUntil("the record gone", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return new JSONObject(asAlice("GET", System.getProperty("videoCall") + "vcrecord/recordhis", null))
						.getJSONArray("data").length() == 0
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().isEmpty();
			}
		});
	}
}
