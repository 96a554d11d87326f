/*
 * Callbacks that providers fire after inserting, updating or deleting rows.
 */
package cn.drabenor.glassmanager.dataprovider;

public interface GMDBObserver {
public void onInserted(Object o);
public void onUpdated(Object o);
public void onDeleted(Object o);
}
