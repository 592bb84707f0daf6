/*
 * Response envelope for an after-sale request form: a success flag, error code and message wrap a
 * single product summary in obj.
 */
package com.brabera.zaishengzhan.data.json;

public class AfterSalePrepare
{

	public AfterSalePrepareObj	obj;

	public int					errorCode;

	public String				msg;

	public boolean				success;

	public class AfterSalePrepareObj
	{
		public int		id;													// 商品id

		public String	image;												// 图片路径

		public String	price;												// 商品单价

		public String	name;												// 商品标题

		public int		quantity;											// 商品数量

	}

}
