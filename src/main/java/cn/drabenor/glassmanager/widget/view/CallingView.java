/*
 * Incoming-call view that shows the caller's name, the avatar and the current time. setData
 * resolves the caller id through FriendProvider. It then either fills in the friend's name and
 * starts the avatar download, or falls back to the unknown-friend label. The bitmap downloader is
 * obtained once at construction from the MHttpService singleton.
 */
package cn.drabenor.glassmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.Friend;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallingView extends LinearLayout implements OnClickListener{

    private Context mContext;

    private final String TAG = CallingView.class.getSimpleName();

    private ImageView img_calling;

    private TextView txt_calling_name;

    private TextView txt_calling_time;

    private final GlassBitmapDownloader downloader;

    public CallingView(Context context) {
        this(context, null);
    }

    public CallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Taken once, so every setData call reuses the same downloader.
        downloader = MHttpService.getInstance().getDownloader(context);

        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_call, this);

        img_calling = (ImageView) view.findViewById(R.id.img_head);
        txt_calling_name = (TextView) view.findViewById(R.id.txt_calling_name);
        txt_calling_time = (TextView) view.findViewById(R.id.txt_calling_time);
        Button btn_answer = (Button) view.findViewById(R.id.btn_answer);
        btn_answer.setOnClickListener(this);
    }

    public void setData(String callerId) {
        // The time shown is when setData runs, formatted with the device's 12- or 24-hour time
        // setting.
        DateFormat timeFormat = android.text.format.DateFormat
                .getTimeFormat(getContext().getApplicationContext());
        Date date = new Date();
        txt_calling_time.setText(timeFormat.format(date));

        // Queries friends with the selection "id = ?" bound to callerId; only the first result is
        // used.
        ArrayList<Friend> list_friends = FriendProvider.getInstance().getFriends("id = ?", new String[]{callerId});
        if (list_friends != null && list_friends.size() != 0) {
            Friend friend = list_friends.get(0);
            txt_calling_name.setText(friend.getDisplayName());

            // With an image URL the downloader loads the avatar into img_calling; without one the
            // anonymous placeholder is shown.
            if (friend.getImageUrl() != null)
                downloader.downloadBitmap(friend.getImageUrl(), img_calling);
            else img_calling.setImageResource(R.drawable.ic_anon_medium);
        }
        else {
            // On no match only the name changes; the avatar keeps whatever it showed before.
            Log.i(TAG, "get friends is null");
            txt_calling_name.setText(R.string.txt_unknowfriend);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:break;
        }
    }
}
