package cn.drabenor.glassmanager.bluetooth.socket;

/**
 * 蓝牙socket通讯的监听，回调在GMBluetoothManager的主线程Handler中执行
 */
public interface GMBTSocketListener {
	/**
	 * 连接状态：0 未连接，1 连接中，2 已连接
	 */
	void onStateChanged(int state);

	/**
	 * 收到眼镜发来的消息（JSON文本）
	 */
	void onMessageRead(String msg);

	/**
	 * 消息写入socket的结果
	 */
	void onMessageWriteResult(boolean result);
}
