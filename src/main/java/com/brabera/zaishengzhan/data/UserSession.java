/*
 * Holds a session token string, exposed read-only through getToken.
 */
package com.brabera.zaishengzhan.data;

public class UserSession {
	private String token;

	public String getToken() {
		return token;
	}
}
