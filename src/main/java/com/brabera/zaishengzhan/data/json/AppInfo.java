/*
 * Builds the common request fields from application state in the constructor, so each new instance
 * reads the token and version code current at that moment.
 */
package com.brabera.zaishengzhan.data.json;

import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class AppInfo
{

	public String	access_token;

	public String	version;	// 版本号

	public String	platform;	// 平台 1表示安卓 2表示ios

	public String	vc;										// 版本编号

	public AppInfo()
	{
		this.access_token = ZaishenghuoApplication.instance.getToken();
		this.version = DeviceUtils.getVersionName();
		this.platform = "1";
		this.vc = ZaishenghuoApplication.instance.getVc();
		
	}

}
