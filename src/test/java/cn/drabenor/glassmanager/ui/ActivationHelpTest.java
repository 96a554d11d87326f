package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Job 13: the activation video, downloaded from the server and played; skip opens activation. */
public class ActivationHelpTest extends AppTestBase {

	@Test
	public void videoDownloadedAndPlayedThenSkip() throws Exception {
		ActivationHelpActivity help = Robolectric.buildActivity(ActivationHelpActivity.class,
				new Intent(app, ActivationHelpActivity.class).putExtra("startType", 1)).setup().get();
		final ShadowVideoView video = shadowOf((VideoView) help.findViewById(R.id.activate_videoview));
		waitUntil("video playing", () -> video.getVideoPath() != null);
		File file = new File(app.getCacheDir(), "glassactivation.mp4");
		assertEquals(file.getPath(), video.getVideoPath());
		assertEquals(20, file.length()); // the stand-in's whole file
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		help.findViewById(R.id.txt_skip).performClick();
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(WifiListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("QRType", -1));
	}
}
