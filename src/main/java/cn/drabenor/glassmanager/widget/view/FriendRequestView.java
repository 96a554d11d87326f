/*
 * View for a friend request that shows the requester's avatar and a sentence built from their
 * display name. setData fills both, using the downloader fetched once from MHttpService at
 * construction.
 */
package cn.drabenor.glassmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.Friend;

public class FriendRequestView extends LinearLayout {

    private Context mContext;

    private ImageView img_head;

    private TextView txt_request;

    private final GlassBitmapDownloader downloader;

    public FriendRequestView(Context context) {
        this(context, null);
    }

    public FriendRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        downloader = MHttpService.getInstance().getDownloader(context);

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_friendrequest, this);

        img_head = (ImageView) view.findViewById(R.id.img_head);
        txt_request = (TextView) view.findViewById(R.id.txt_request);
    }

    public void setData(Friend friend) {

        // The message is the display name followed by a fixed Chinese sentence, not a string
        // resource.
        txt_request.setText(friend.getDisplayName() + " 请求添加您为视频好友。");
        // A null image URL falls back to the anonymous placeholder; otherwise the downloader loads
        // the avatar into img_head.
        if (friend.getImageUrl() != null)
            downloader.downloadBitmap(friend.getImageUrl(), img_head);
        else img_head.setImageResource(R.drawable.ic_anon_medium);
    }
}
