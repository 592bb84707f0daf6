/*
 * Result with a balance string, an int status and display copy text.
 */
package com.brabera.zaishengzhan.data.json;

public class Gift extends BaseResultJson{
	
	public String balance;//余额
	public int status;
    public String copywriter;//文案
}
