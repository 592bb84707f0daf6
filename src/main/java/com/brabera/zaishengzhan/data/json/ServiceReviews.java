/*
 * Response envelope whose obj is a list of Review entries.
 */
package com.brabera.zaishengzhan.data.json;

import java.util.ArrayList;

public class ServiceReviews
{
	public ArrayList<Review>	obj;

	public int					errorCode;

	public String				msg;

	public boolean				success;

}
