/*
 * Common envelope: success flag, message, error code and a raw Gson JsonElement payload.
 */
package com.brabera.zaishengzhan.data.json;

import com.google.gson.JsonElement;

/**
 * 返回json的基类
 */
public class BaseResultJson {

	public boolean success;

	public String msg;

	public JsonElement obj;

	public int errorCode;

}
