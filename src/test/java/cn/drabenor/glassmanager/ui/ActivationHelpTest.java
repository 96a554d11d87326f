package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import cn.drabenor.glassmanager.AppTestBase;
import cn.drabenor.glassmanager.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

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

		// an error midway: when more of the file is cached, the video goes on where it stopped
		MediaPlayer player = new MediaPlayer() { // the video view's player, stopped at 1.5 s
			@Override
			public int getCurrentPosition() {
				return 1500;
			}

			@Override
			public void start() {
			}
		};
		video.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		((Handler) ReflectionHelpers.getField(help, "mHandler")).sendEmptyMessage(2); // cache update
		shadowOf(Looper.getMainLooper()).idle();
		video.getOnPreparedListener().onPrepared(player);
		// Once prepared again, the view seeks back to the 1500 ms saved at the error.
		assertEquals(1500, ((VideoView) help.findViewById(R.id.activate_videoview)).getCurrentPosition());

		help.findViewById(R.id.txt_skip).performClick();
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(WifiListActivity.class.getName(), next.getComponent().getClassName());
		// QRType 1 is the same type the activation QR carries in ActivationTest.
		assertEquals(1, next.getIntExtra("QRType", -1));
	}
}
