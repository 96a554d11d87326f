package cn.drabenor.glassmanager.widget.swipe;

import java.util.List;

/**
 * manage status of SwipeLayout in ListView/GridView.
 *
 */
public interface SwipeItemMangerInterface {

    /**
     * open a item with attention of the mode.
     *
     * @param position item position.
     */
    void openItem(int position);

    /**
     * close a item with attention of the mode.
     *
     * @param position item position.
     */
    void closeItem(int position);

    /**
     * @return current open item(s) position(s)
     */
    List<Integer> getOpenItems();

    /**
     * return all shown or hidden SwipeLayout collection.
     *
     * @return SwipeLayout collection.
     */
    List<SwipeLayout> getOpenLayouts();

    /**
     * @param position item position.
     * @return if position items is open.
     */
    boolean isOpen(int position);

    /**
     * return current mode.
     *
     * @return mode.
     */
    Attributes.Mode getMode();

    /**
     * change mode.
     *
     * @param mode {@code Attributes.Mode}.
     */
    void setMode(Attributes.Mode mode);

    /**
     * remove a layout from collection which is recorded for those items already shown.
     *
     * @param layout layout.
     */
    void removeShownLayouts(SwipeLayout layout);

    /**
     * make all items closed.
     */
    void closeAllItems();

    /**
     * close all items except the given layout
     *
     * @param layout the layout to keep.
     */
    void closeAllExcept(SwipeLayout layout);
}
