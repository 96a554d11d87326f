/*
 * Shows the app's version name and, on two lines, the HTTP host and the MQTT connection URL taken
 * from GMHttpUrl.
 */
package cn.drabenor.glassmanager.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;

public class AboutActiivity extends BaseActivity {
	private TextView  txt_version;
    private TextView txt_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		actionbar.setTitle(R.string.txt_about);
		txt_version=(TextView)findViewById(R.id.txt_version);
		txt_url=(TextView)findViewById(R.id.txt_url);
		PackageManager manager=getPackageManager();
		try {
			// Flag 0 asks for basic package info only. If the lookup throws, the version view
			// keeps its layout text and only the stack trace is printed.
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			txt_version.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txt_url.setText(GMHttpUrl.Host+"\n"+GMHttpUrl.mqttConnectUrl);
	}

}
