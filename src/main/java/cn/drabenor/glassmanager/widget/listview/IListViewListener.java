/*
 * Contract for list views that empty their data, then refill it.
 */
package cn.drabenor.glassmanager.widget.listview;

public interface IListViewListener {
	public void onClear();

	public void onReload();

}
