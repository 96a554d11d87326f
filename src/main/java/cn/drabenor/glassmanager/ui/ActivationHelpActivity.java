/*
 * Plays the glass activation video, preferring a local cache file that a DownloadThread fills in
 * the background. playvideo picks the source, and the download callbacks post messages to
 * mHandler, which points the VideoView at the cached file on the main thread. If playback fails
 * because the file is not yet long enough, the error listener saves the position and a later
 * update or end message restarts from the cache, with onPrepared seeking back. The back button
 * clears the member and, when startType is 1, reopens login. Skip moves on to WifiListActivity.
 */
package cn.drabenor.glassmanager.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.downloader.DownloadThread;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.util.WorkflowManager;
import cn.drabenor.sdk.http.bitmap.ImageCache;

import java.io.File;

public class ActivationHelpActivity extends BaseActivity implements
		View.OnClickListener {
	private VideoView mVideoView;
    private LinearLayout ll_loading;
	private String localUrl;
	private String remoteUrl;
	private boolean iserror = false;
	private int curPosition=0;  //当前播放进度
	/**
	 * Stays 0 when the intent has no extras. SettingActivity passes 1.
	 */
	private int Start_type = 0;
	private final int CACHE_VIDEO_READY = 1;
	private final int CACHE_VIDEO_UPDATE = 2;
	private final int CACHE_VIDEO_END = 3;

	/**
	 * The download callbacks fire on the download thread, so they only send messages. This handler
	 * does the VideoView work on the thread that created the activity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CACHE_VIDEO_READY:
				mVideoView.setVideoPath(localUrl);
				mVideoView.start();
				break;
			case CACHE_VIDEO_UPDATE:
				// After an error, the newly written data is a chance to reload. Without an earlier
				// error the update is ignored.
				if (iserror) {
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					iserror = false;
				}
				break;
			case CACHE_VIDEO_END:
				// The end of the download gets the same recovery, so a video that failed near the
				// end of the file can still finish.
				if (iserror) {
					mVideoView.setVideoPath(localUrl);
					mVideoView.start();
					iserror = false;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation_help);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Start_type = bundle.getInt("startType");
		}
		WorkflowManager.pushActivity(this);
		init();
		playvideo();
	}

	private void init() {
		mVideoView = (VideoView) findViewById(R.id.activate_videoview);
		ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
		remoteUrl = GMHttpUrl.introduceUrl;
		// A fixed file name in the disk cache directory, so every later launch finds the same
		// file.
		localUrl = ImageCache.getInstance().getDiskCacheDir(this)
				+ "/glassactivation.mp4";
		MediaController mediacontroller = new MediaController(this);
		mVideoView.setMediaController(mediacontroller);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaplayer) {
				dismissProgressDialog();
				// Every prepare seeks to curPosition: where an error stopped the video, else 0.
				mVideoView.seekTo(curPosition); 
                mediaplayer.start();
				
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				// Resetting here makes the next prepare start from the beginning rather than from
				// an old error position.
				curPosition=0;
			    mVideoView.pause();
			      			
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
				iserror = true;
				// The position must be saved before the pause, and onPrepared later seeks to it.
				curPosition = mediaplayer.getCurrentPosition();
				mVideoView.pause();
				showProgressDialog();
				// Returning true marks the error as handled, so VideoView does not call the
				// completion listener, which would reset curPosition to 0.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			GMMember.getInstance().resetMember();
			// Only a start from SettingActivity's reActivation (startType 1) sends the user back
			// to login. Otherwise the activity just closes.
			if(Start_type==1){
				Intent intent=new Intent(this,LoginActivity.class);
				intent.putExtra(LoginActivity.STARTTYPE, LoginActivity.StartFromMain);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.txt_skip:
			toNext();
			break;

		default:
			break;
		}
	}
	
	private void toNext(){
		Intent intent=new Intent(ActivationHelpActivity.this,WifiListActivity.class);
		intent.putExtra(WifiListActivity.TYPE_QRCODE, WifiListActivity.TYPE_ACTIVATE_GLASS);
		startActivity(intent);
	}

	private void showProgressDialog() {
		ll_loading.setVisibility(View.VISIBLE);
	}

	private void dismissProgressDialog() {
		ll_loading.setVisibility(View.GONE);
	}

	private void playvideo() {
		// isNetworkUrl is true only for http and https URLs. Anything else, such as a file path,
		// is played directly without caching.
		if (!URLUtil.isNetworkUrl(remoteUrl)) {
			mVideoView.setVideoPath(remoteUrl);
			mVideoView.start();
		} else {
			showProgressDialog();
			File file = new File(localUrl);
			// Any existing file at localUrl is played as it is, without checking its size.
			if (file.exists()) {
				mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
			} else {
				DownloadThread thread = new DownloadThread();
				DownloadThread.DownloadFileCallback callback = new DownloadThread.DownloadFileCallback() {
					@Override
					public void onCacheReady() {
						mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
					}

					@Override
					public void onCacheUpdate() {
						mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
					}

					@Override
					public void onCacheEnd() {
						mHandler.sendEmptyMessage(CACHE_VIDEO_END);
					}
				};
				thread.setParameters(callback, remoteUrl, localUrl);
				thread.start();
			}
		}
	}

}
