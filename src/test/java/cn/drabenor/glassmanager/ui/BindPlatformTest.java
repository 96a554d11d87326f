package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.SharedPreferenceUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: bind platform accounts. */
public class BindPlatformTest extends MineTestBase {

	private ListView list;

	private View row(int position) {
		// Runs pending main-looper work so the list has laid out its latest rows before one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// This is a child index among the laid-out rows; it equals the adapter position only while
		// the list is not scrolled.
		return list.getChildAt(position);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void waitForState(final int position, final String state) throws Exception {
		waitUntil(state, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return state.equals(text(position, R.id.txt_login_platform));
			}
		});
	}

	@Test
	public void bindsBaiduThenUnbindsIt() throws Exception {
		MainActivity main = mineTab("13800000001", "alice123");
		main.findViewById(R.id.rl_mine_binding).performClick();
		BindPlatformActivity screen = started(main, BindPlatformActivity.class).get();
		list = (ListView) screen.findViewById(R.id.list_platform);
		assertEquals("绑定百度账号", text(0, R.id.txt_platform));
		assertEquals("未绑定", text(0, R.id.txt_login_platform));
		assertEquals("绑定新浪微博账号", text(1, R.id.txt_platform));
		assertEquals("未绑定", text(1, R.id.txt_login_platform));

		shadowOf(list).performItemClick(0);
		waitForState(0, "已绑定");
		// Once bound, the Baidu row's title changes from its bind prompt to the platform name.
		assertEquals("百度", text(0, R.id.txt_platform));
		assertEquals("未绑定", text(1, R.id.txt_login_platform));
		assertEquals(1, server.platformTokens().size());
		JSONObject token = server.platformTokens().get(0);
		assertEquals("baidu", token.getString("Appname"));
		assertEquals("1001", token.getString("Userid"));
		// The token sent to the server is the one kept in shared preferences under baidu_token.
		assertEquals(SharedPreferenceUtil.getSharedPreferencesString(screen, "baidu_token"),
				token.getString("Access_token"));

		// Sina's row, reused by the list for Baidu's place
		list.getAdapter().getView(0, row(1), list).findViewById(R.id.txt_canclebinding).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitForState(0, "未绑定");
		// Unbinding removes the token from the server.
		assertEquals(0, server.platformTokens().size());
	}
}
