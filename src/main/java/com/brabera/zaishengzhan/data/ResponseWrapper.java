/*
 * Holds a server response's status as a nested payload of code, message and type.
 */
package com.brabera.zaishengzhan.data;

/**
 * 基本服务器响应对象类，包含了请求状况信息
 */
public class ResponseWrapper {
	public Payload payload;
    public class Payload{
        public int code;
        public String message;
        public int type;
    }
}
