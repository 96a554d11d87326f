package cn.drabenor.glassmanager.http.server.gminterface;

import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;

/**
 * Device calls for the member's smart glasses. Results arrive through the listener.
 */
public interface IDeviceRequest {

	/**
	 * 获取设备列表
	 * 
	 * @param listener
	 * @param member
	 */
	void getDeviceList(IResponseListener listener, GMMember member);

	/**
	 * 获取设备定位
	 * 
	 * @param listener
	 * @param glass
	 */
	void getLocation(IResponseListener listener, SmartGlass glass);

	/**
	 * 移除智能眼镜
	 * 
	 * @param listener
	 * @param glass
	 */
	void removeGlass(IResponseListener listener, SmartGlass glass);

}
