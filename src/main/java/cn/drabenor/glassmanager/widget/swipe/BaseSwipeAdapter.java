package cn.drabenor.glassmanager.widget.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for rows holding a SwipeLayout. A subclass builds a row in generateView and fills it in
 * fillValues; this class keeps track of which positions are open and puts a reused row in the
 * state of its new position. In Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface,
        SwipeAdapterInterface {

    private Attributes.Mode mMode = Attributes.Mode.Single;

    /**
     * Adapter positions of open rows. They outlive the views, which are recycled.
     */
    private final Set<Integer> mOpenPositions = new HashSet<Integer>();

    /** Every SwipeLayout bound so far, with the position it shows now. */
    private final Map<SwipeLayout, Integer> mShownLayouts = new HashMap<SwipeLayout, Integer>();

    private final SwipeLayout.OnSwipeListener mSwipeListener = new SwipeLayout.OnSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single)
                closeAllExcept(layout);
            // Null when the layout was never bound here; then nothing is recorded.
            Integer position = mShownLayouts.get(layout);
            if (position != null)
                mOpenPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            // Removing a null or absent position leaves the set unchanged.
            mOpenPositions.remove(mShownLayouts.get(layout));
        }
    };

    /**
     * Builds a new row; it is filled by fillValues.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Sets the content of a row, new or reused, for position.
     */
    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = generateView(position, parent);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            // Done before open/close below, so their callbacks map this reused layout to its new
            // position, not the old one.
            mShownLayouts.put(swipeLayout, position);
            swipeLayout.setOnSwipeListener(mSwipeListener);
            // Without animation, so a recycled row shows its new position's state at once.
            if (mOpenPositions.contains(position))
                swipeLayout.open(false);
            else swipeLayout.close(false);
        }
        fillValues(position, v);
        return v;
    }

    @Override
    public void openItem(int position) {
        // Single mode: every other position is closed before this one is added.
        if (mMode == Attributes.Mode.Single)
            closeAllItems();
        mOpenPositions.add(position);
        // Every bound layout now showing this position is opened. None does if it is off screen,
        // and then it opens when bound.
        for (Map.Entry<SwipeLayout, Integer> entry : mShownLayouts.entrySet()) {
            if (entry.getValue() == position)
                entry.getKey().open(true);
        }
    }

    @Override
    public void closeItem(int position) {
        mOpenPositions.remove(position);
        for (Map.Entry<SwipeLayout, Integer> entry : mShownLayouts.entrySet()) {
            if (entry.getValue() == position)
                entry.getKey().close(true);
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(mOpenPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return new ArrayList<SwipeLayout>(mShownLayouts.keySet());
    }

    @Override
    public boolean isOpen(int position) {
        return mOpenPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mMode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public void closeAllItems() {
        mOpenPositions.clear();
        // Iterates a copy; positions were already cleared, so the onClose callbacks find nothing
        // to remove.
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(mShownLayouts.keySet()))
            layout.close(true);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        Integer keep = mShownLayouts.get(layout);
        // The kept position stays recorded only if it was already open. onOpen adds it afterwards
        // in any case.
        boolean keepOpen = keep != null && mOpenPositions.contains(keep);
        mOpenPositions.clear();
        if (keepOpen)
            mOpenPositions.add(keep);
        for (SwipeLayout shown : new ArrayList<SwipeLayout>(mShownLayouts.keySet())) {
            if (shown != layout)
                shown.close(true);
        }
    }
}
