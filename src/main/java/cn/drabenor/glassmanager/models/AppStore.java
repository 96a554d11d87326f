/*
 * Holds one paged listing of store apps: the Apps collected so far, whether it is the full listing
 * or the user's own, and page counters that callers move forward and clear with reset.
 */
package cn.drabenor.glassmanager.models;

import java.util.ArrayList;

public class AppStore {
	private ArrayList<Apps> list_infos = new ArrayList<Apps>();
	private APPType appType;
	private int pageSize = 4;
	/**
	 * Pages count from 1, and reset returns here.
	 */
	private int pageIndex = 1;
	private int pageCount;
	
	public static enum APPType {
		All(0),
		My(1),
		UnKown(-1);
		private int status;
		private APPType(int type) {
			status = type;
		}
		/**
		 * Any code other than 0 or 1 becomes UnKown, so createType(5) followed by getType gives
		 * -1, not 5.
		 */
		public static APPType createType(int type){
			return (type == 0 ? APPType.All : (type == 1 ? APPType.My: APPType.UnKown));
		}		
		public static int getType(APPType type){
			return (type == APPType.All ? 0 : (type == APPType.My ? 1 : -1));
		}
	}
	
	public AppStore(APPType _type) {
		setAppType(_type);
	}
	public APPType getAppType() {
		return appType;
	}
	public void setAppType(APPType _appType) {
		this.appType = _appType;
	}
	
	public ArrayList<Apps> getList_appsinfo() {
		return list_infos;
	}
	public void setList_appsinfo(ArrayList<Apps> list_infos) {
		this.list_infos = list_infos;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	/**
	 * Empties the current list in place, so a list obtained earlier from getList_appsinfo is
	 * emptied too; page size and app type stay as they were.
	 */
	public void reset(){
		list_infos.clear();
		pageCount = 0;
		pageIndex = 1;
	}
	
	
}
