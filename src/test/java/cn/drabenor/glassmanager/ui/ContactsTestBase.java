package cn.drabenor.glassmanager.ui;

import android.widget.ListView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.MyContact;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The contact jobs start on the Contacts tab after a login of 13800000001 (two contacts on the server). */
abstract class ContactsTestBase extends AppTestBase {
	protected MainActivity main;

	/** Logs in as the launcher does with a stored account, opens the Contacts tab and waits for its list. */
	protected void openContactsTab() throws Exception {
		GMMember.getInstance().setLoginName("13800000001");
		GMMember.getInstance().setUserPwd("alice123");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		main = nextScreen(logo, MainActivity.class);
		main.findViewById(R.id.contacts_layout).performClick();
		waitUntil("the server's contacts", () -> names().size() == 2);
	}

	protected ListView list() {
		return (ListView) main.findViewById(R.id.listview_contacts);
	}

	/** The names the list shows, top to bottom (between its pull-to-refresh header and load-more footer). */
	protected List<String> names() {
		List<String> names = new ArrayList<String>();
		ListView list = list();
		for (int i = 1; list != null && i < list.getCount() - 1; i++) {
			names.add(((MyContact) list.getItemAtPosition(i)).getDisplayName());
		}
		return names;
	}
}
