/*
 * Response envelope holding three explanation blocks, one each for the header, middle and footer
 * positions.
 */
package com.brabera.zaishengzhan.data.json;

public class RecycleExplainList
{

	public ExplainList	obj;

	public int			errorCode;

	public String		msg;

	public boolean		success;

	public class ExplainList
	{

		public RecycleExplain	header;
		public RecycleExplain	middle;
		public RecycleExplain	footer;

	}

}
