/*
 * Checks the Mine tab after a silent login: the head picture loads from the server, and the name
 * and version text are filled in. Native graphics mode gives real bitmaps, so the decoded
 * picture's width can be measured.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 25: the Mine tab after a login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest extends MineTestBase {

	@Test
	public void mineTabShowsHeadPictureNameAndVersion() throws Exception {
		MainActivity main = mineTab("13800000001", "alice123");
		final ImageView head = (ImageView) main.findViewById(R.id.img_head);
		// The picture arrives asynchronously inside a TransitionDrawable whose layer 1 is the new
		// image, so the wait is on that type.
		waitUntil("head picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return head.getDrawable() instanceof TransitionDrawable;
			}
		});
		// the server's 96-pixel picture of user 1001
		BitmapDrawable picture = (BitmapDrawable) ((TransitionDrawable) head.getDrawable()).getDrawable(1);
		assertEquals(96, picture.getBitmap().getWidth());
		assertEquals("Alice", ((TextView) main.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("版本号：1.0", ((TextView) main.findViewById(R.id.glass_manager_version)).getText().toString());
	}
}
