package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.drabenor.glassmanager.R;

import java.util.Arrays;

import org.junit.Test;

/** Job 17: the contact list on the Contacts tab, filtered by the search box. */
public class ContactsTabTest extends ContactsTestBase {

	@Test
	public void listsTheAccountsContactsAndFiltersBySearch() throws Exception {
		openContactsTab();
		assertTrue(names().contains("妈妈") && names().contains("王经理"));

		((EditText) main.findViewById(R.id.edttxt_search)).setText("妈");
		assertEquals(Arrays.asList("妈妈"), names());
		// the contact found is the one its row opens
		list().performItemClick(list().getChildAt(1), 1, 1);
		ContactDetailActivity detail = nextScreen(main, ContactDetailActivity.class);
		assertEquals("妈妈", ((EditText) detail.findViewById(R.id.edt_cta_name)).getText().toString());
	}
}
