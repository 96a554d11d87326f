package cn.drabenor.glassmanager.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.mqtt.PushTestBase;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The friend screens as Alice (13800000001, user 1001) reaches them: signed in at launch, the
 * Contacts tab, the video friends entry.
 */
public abstract class FriendScreensBase extends AppTestBase {
	protected static final String HOST = System.getProperty("Host");

	protected VideoFriendActivity openVideoFriends() throws Exception {
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		MainActivity main = nextScreen(Robolectric.buildActivity(LogoActivity.class).setup().get(),
				MainActivity.class);
		main.findViewById(R.id.contacts_layout).performClick();
		waitUntil("the Contacts tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.rl_videocall) != null;
			}
		});
		main.findViewById(R.id.rl_videocall).performClick();
		return nextScreen(main, VideoFriendActivity.class);
	}

	/** Waits for the list's row that shows the text in the view with the id; returns the row. */
	protected View row(final ListView list, final int id, final String text) throws Exception {
		final View[] found = new View[1];
		waitUntil("the row " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = null;
				for (int i = 0; i < list.getChildCount(); i++) {
					View name = list.getChildAt(i).findViewById(id);
					if (name instanceof TextView && ((TextView) name).getText().toString().equals(text)) {
						found[0] = list.getChildAt(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The stand-in's answer to Alice's request, as another phone of hers would get it. */
	protected static String asAlice(String method, String url, String body) throws Exception {
		return PushTestBase.serverCall(method, url, GMMember.getInstance().getToken(), body);
	}
}
