/*
 * Lets an adapter supply the swipe layout resource id for each item position.
 */
package cn.drabenor.glassmanager.widget.swipe;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
}
