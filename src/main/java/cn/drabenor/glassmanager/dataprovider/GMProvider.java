/*
 * Base class holding the observer list that subclasses notify after a successful insert or update.
 */
package cn.drabenor.glassmanager.dataprovider;

import java.util.ArrayList;
import java.util.List;

public class GMProvider {

	public List<GMDBObserver> mDbObserver = new ArrayList<GMDBObserver>();
	
	public void registerObserver(GMDBObserver o) {
		
		if(!mDbObserver.contains(o))
			mDbObserver.add(o);
	}
	
	public void unregisterObserver(GMDBObserver o) {
		
		mDbObserver.remove(o);
	}
}
