/*
 * Custom action bar that inflates its layout into itself and exposes the back area, the add
 * button, the title and the submit text for hosts to configure. The constructor wires the update
 * banner's close button, then calls showUpdateMsg so the banner appears at creation when the
 * shared update info singleton reports a pending version. It then sets the default visibility:
 * back shown, submit and add hidden. Hosts attach click handlers through the getters rather than
 * through this class.
 */
package cn.drabenor.glassmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.mqtt.GMMqttUpdateInfo;

public class ActionBarView extends LinearLayout {
    private RelativeLayout rl_actionbar;
    private RelativeLayout rl_back, addbutton;
    private TextView txt_title, txt_submit;
    private RelativeLayout glass_update; // 显示更新
    private TextView txt_updatemsg; // 更新消息内容
    private ImageView img_update_cancel;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout directly, so every lookup below searches
        // this view's own children.
        View action_view = LayoutInflater.from(context).inflate(R.layout.fragment_actionbar, this);
        rl_actionbar = (RelativeLayout) action_view.findViewById(R.id.rl_actionbar);
        rl_back = (RelativeLayout) action_view.findViewById(R.id.img_back);
        addbutton = (RelativeLayout) action_view.findViewById(R.id.addbutton);
        txt_title = (TextView) action_view.findViewById(R.id.txt_title);
        txt_submit = (TextView) action_view.findViewById(R.id.txt_submit);

        glass_update = (RelativeLayout) action_view.findViewById(R.id.glass_update); // 更新消息
        txt_updatemsg = (TextView) action_view.findViewById(R.id.tv_updatemsg); // 更新消息内容
        img_update_cancel = (ImageView) action_view.findViewById(R.id.update_cancel); // 关闭更新消息
        img_update_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                glass_update.setVisibility(GONE);
                // Closing the banner also writes "no" into the shared update info, the same flag
                // that showUpdateMsg compares against "yes".
                GMMqttUpdateInfo.getInstance().setHasnew("no");
            }
        });

        showUpdateMsg();
        showBackIcon(true);
        showSubmit(false);
        showAddIcon(false);
    }

    /** Get the RelativeLayout of actionbar.*/
    public RelativeLayout getRLActionBar() {
        return rl_actionbar;
    }

    /** Get the RelativeLayout of actionbar. Using RelativeLayout to set onclick
     * event for back.*/
    public RelativeLayout getBackView() {
        return rl_back;
    }

    /** Get the RelativeLayout of actionbar. Using RelativeLayout to set onclick
     * event for add.*/
    public RelativeLayout getAddView() {
        return addbutton;
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(String title) {
        txt_title.setText(title);
    }

    public void showBackIcon(boolean show) {
        rl_back.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showAddIcon(boolean show) {
        addbutton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSubmit(boolean show) {
        txt_submit.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 如果mqtt推送的消息中存在，且更新版本不为空，则显示更新消息
    public void showUpdateMsg() {
        // Shows the banner only when the flag equals "yes" and the display version is non-null and
        // non-empty, formatting the version into the glass_update_message string. This method
        // never hides the banner, so dismissUpdateMsg or the close button is needed for that.
        if (GMMqttUpdateInfo.getInstance().getHasnew().equals("yes")) {
            if (GMMqttUpdateInfo.getInstance().getDisplayVersion() != null
                    && !GMMqttUpdateInfo.getInstance().getDisplayVersion().isEmpty()) {
                txt_updatemsg.setText(getResources().getString(R.string.glass_update_message,
                        GMMqttUpdateInfo.getInstance().getDisplayVersion()));
                glass_update.setVisibility(VISIBLE);
            }
        }
    }

    public void dismissUpdateMsg () {
        glass_update.setVisibility(GONE);
    }

}
