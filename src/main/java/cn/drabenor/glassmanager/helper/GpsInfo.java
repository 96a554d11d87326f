/*
 * Plain data holder for one location fix; Gson writes its public fields as JSON keys.
 */
package cn.drabenor.glassmanager.helper;

public class GpsInfo {

	public double latitude;
	public double longitude;
	public float accuracy;
	public String address;
	public long timestamp;
}
