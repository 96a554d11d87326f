/*
 * Requests that fetch, add and delete video call records, each reporting through the given
 * IResponseListener; add and delete take the whole VideoCallRecord rather than an id.
 */
package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.VideoCallRecord;

public interface IVCRecordsRequest {

	/**
	 * 获取视频通话记录
	 * 
	 * @param listener
	 */
	void getVCRecords(IResponseListener listener);


	/**
	 * 添加VideoCallRecord
	 *
	 * @param listener
	 */
	void postVCRecord(IResponseListener listener, VideoCallRecord record);

	/**
	 * 删除VideoCallRecord
	 *
	 * @param listener
	 */
	void deleteRecord(IResponseListener listener, VideoCallRecord record);

}
