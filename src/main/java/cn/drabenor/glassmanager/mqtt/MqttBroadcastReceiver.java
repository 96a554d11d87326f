/*
 * Starts or stops the MQTT service in response to system broadcasts. Shutdown and Wi-Fi turning
 * off stop GMMqttService, and Wi-Fi turning on calls GMMqttHelper's init.
 */
package cn.drabenor.glassmanager.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class MqttBroadcastReceiver extends BroadcastReceiver
{	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The action is compared to literal strings, so a broadcast with any other action is
		// ignored.
		if(intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) 
		{	
			Intent stopMqttIntent = new Intent(context, GMMqttService.class);
			context.stopService(stopMqttIntent);
		}
		else if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED") ) 
		{
			// Intermediate Wi-Fi states, such as enabling or disabling in progress, match neither
			// branch below and change nothing.
			int CurrentWifiState= intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
			if(CurrentWifiState==WifiManager.WIFI_STATE_DISABLED)
			{				
				Intent stopMqttIntent = new Intent(context, GMMqttService.class);
				context.stopService(stopMqttIntent);
			}
			
			else if (CurrentWifiState==WifiManager.WIFI_STATE_ENABLED)
			{
				GMMqttHelper.getInstance().init();
			}
			
		}
	}
}
