package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.Apps;
import cn.drabenor.glassmanager.widget.listview.AppsListView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 31: the app store, the hidden tab. */
public class AppHubTest extends MineTestBase {

	private MainActivity main;

	private AppsListView page(int index) {
		return (AppsListView) ((ViewPager) main.findViewById(R.id.vPager)).getChildAt(index)
				.findViewById(R.id.list_appsview);
	}

	/** The names of the apps the page's list holds (its rows as the list is scrolled). */
	private String shown(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer rows are not Apps and are skipped.
			if (list.getAdapter().getItem(i) instanceof Apps) {
				names.append(((Apps) list.getAdapter().getItem(i)).getAppName()).append(' ');
			}
		}
		return names.toString().trim();
	}

	private void waitForApps(final int page, final String names) throws Exception {
		waitUntil(names, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.equals(shown(page(page)));
			}
		});
	}

	@Test
	public void pagesAllAppsThenMyApps() throws Exception {
		main = loggedInMain("13800000001", "alice123");
		main.setChioceItem(1);
		// Idled so the tab's pages are laid out before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		waitForApps(0, "天气 导航 音乐 翻译");
		// an app of the list, as passed between screens
		Apps first = (Apps) page(0).getAdapter().getItem(page(0).getHeaderViewsCount());
		assertEquals("天气", first.getAppName());
		// Throws if Apps cannot be serialized, which passing it between screens needs.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(first);

		// scrolled to the end: the next page is appended
		page(0).scrollListBy(page(0).getHeight() * 10);
		page(0).onScrollStateChanged(page(0), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForApps(0, "天气 导航 音乐 翻译 新闻");

		main.findViewById(R.id.text2).performClick();
		waitForApps(1, "天气 音乐");
	}
}
