/*
 * Shared base for list adapters: the Context constructor stores the context and an inflater built
 * from it, while the no-argument constructor leaves both null.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public BaseListAdapter() {
        super();
    }


}
