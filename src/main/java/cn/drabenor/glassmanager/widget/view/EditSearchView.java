/*
 * Search box with a cancel icon and a search icon that hands trimmed query text to an
 * AfterInputCallback. Callers pick live delivery with setTextChangedListener, keyboard-action
 * delivery with setEdtSearchListener, or both. Each of these calls also stores the callback that
 * the two icons use. The keyboard search action and handled icon clicks hide the soft keyboard
 * through MyGlassUtil.
 */
package cn.drabenor.glassmanager.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.util.MyGlassUtil;

public class EditSearchView extends LinearLayout implements OnClickListener{

    private Context mContext;

    private ImageView img_cancel;

    private ImageView img_search;

    private EditText edt_search;

    /**
     * Set by either listener method, with the later call winning; onClick ignores taps while it is
     * null.
     */
    private AfterInputCallback afterInputCallback;

    public EditSearchView(Context context) {
        this(context, null);
    }

    public EditSearchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_editsearch, this);
        edt_search = (EditText) view.findViewById(R.id.edttxt_search);
        img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
        img_search = (ImageView) view.findViewById(R.id.img_search);

        img_cancel.setOnClickListener(this);
        img_search.setOnClickListener(this);
    }

    public void setTextChangedListener(final AfterInputCallback listener) {
        if (edt_search != null) {
            this.afterInputCallback = listener;
            // afterTextChanged sends the trimmed text after every edit, including "" when the box
            // is emptied.
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    listener.afterInput(s.toString().trim());
                }
            });
        }
    }

    public void setEdtSearchListener(final AfterInputCallback listener) {
        if (edt_search != null) {
            this.afterInputCallback = listener;
            // The IME action is switched to search so the keyboard's action key triggers the check
            // below.
            edt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Accepts either the search action or a hardware Enter key event. The event is
                    // null for plain IME actions, hence the null check. Returning true consumes
                    // the action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        MyGlassUtil.hideInputWindow(mContext, edt_search);
                        listener.afterInput(edt_search.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    public String getText() {
        return edt_search.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        String key = edt_search.getText().toString().trim();
        // The early return applies to both icons, so with an empty box neither icon acts and the
        // keyboard is not hidden.
        if (afterInputCallback == null || key.isEmpty()) return;

        switch (v.getId())
        {
            // Cancel clears the box and reports an empty query; with a text watcher installed,
            // setText("") also fires afterTextChanged, so the callback may receive "" twice.
            case R.id.img_cancel:
                edt_search.setText("");
                afterInputCallback.afterInput("");
                break;

            case R.id.img_search:
                afterInputCallback.afterInput(key);
                break;
            
            default:break;
        }
        MyGlassUtil.hideInputWindow(mContext, edt_search);
    }

    public interface AfterInputCallback {
        public void afterInput(String text);
    }
}
