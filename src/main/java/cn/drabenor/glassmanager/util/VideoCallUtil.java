/*
 * Plays the system ringtone of a chosen type through one static MediaPlayer that stopRing ends. It
 * also formats call timestamps and durations into short Chinese labels.
 */
package cn.drabenor.glassmanager.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoCallUtil {
    private static MediaPlayer mMediaPlayer;


    /**
     * ringType is a RingtoneManager type constant. With looping true the player never completes,
     * so only stopRing ends it. Failures are printed and not rethrown.
     */
    public static void startRing(Context context, int ringType, boolean looping) {
        try {
            Uri alert = RingtoneManager
                    .getDefaultUri(ringType);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, alert);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(looping);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // the finished player, which a newer ring may have replaced
                    mp.release();
                    // Clears the field only when it still points at this player, so a newer ring's
                    // player is kept.
                    if (mMediaPlayer == mp) {
                        mMediaPlayer = null;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止响铃
     */
    public static void stopRing() {
        try {
            // stop runs only while the player is playing. release runs either way, and the field
            // is cleared so a later stopRing does nothing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析视频时间
     *
     * @param ringTime 时间戳（毫秒）
     * @return 当天为时分，昨天为"昨天"，一周内为星期，否则为月日时分
     */
    public static String parseDate(long ringTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdformat;
        String timeString = "";
        Date curDate = new Date(System.currentTimeMillis());
        Date ringDate = new Date(ringTime);

        // Dates are compared as yyyy-MM-dd strings in the default time zone, so a ring on the same
        // calendar day shows only HH:mm.
        String current = formatter.format(curDate);
        String ring = formatter.format(ringDate);

        if (current.equals(ring)) {
            sdformat = new SimpleDateFormat("HH:mm");
            timeString = sdformat.format(ringDate);
        } else {
            // whole days between the two dates' midnights, across years too
            int time = (int) Math.round((formatter.parse(current, new ParsePosition(0)).getTime()
                    - formatter.parse(ring, new ParsePosition(0)).getTime()) / 86400000.0);
            // A gap of 1 day shows "昨天", 2 to 6 days the weekday name, and 7 or more days or a
            // future date (time below 0) the month, day and time.
            if (time > 0 && time == 1) {
                timeString = "昨天";
            } else if (time > 0 && time < 7) {
                sdformat = new SimpleDateFormat("E");
                timeString = sdformat.format(ringDate);
            } else {
                sdformat = new SimpleDateFormat("MM月dd日 HH:mm");
                timeString = sdformat.format(ringDate);
            }
        }

        return timeString;
    }

    /**
     * 解析视频持续时间
     */
    public static String parseDuration(long duratinon) {
        // GMT keeps the time zone offset out, so the Date reads as plain elapsed time. Hours are
        // prefixed separately: 3725000 ms gives "1小时02分05秒".
        SimpleDateFormat formatter = new SimpleDateFormat("mm分ss秒");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date durDate = new Date(duratinon);
        String durString = (duratinon >= 3600000 ? duratinon / 3600000 + "小时" : "") + formatter.format(durDate);
        return durString;
    }


}
