/*
 * Holds image bytes for a form upload, with an optional field name and file name; the bytes are
 * either passed in directly or produced by compressing a Bitmap to JPEG.
 */
package com.brabera.zaishengzhan.data.json;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FormImage
{
	private String	mName;
	private byte[]	fileByte;

	private String mFileName;
	private String mMime;
	public FormImage(byte[] fileByte)
	{
		this.fileByte = fileByte;

	}

	public FormImage(Bitmap bmp)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The Bitmap is encoded as JPEG at quality 80 out of 100, and the resulting array is
		// stored through setFileByte.
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		this.setFileByte(baos.toByteArray());
	}

	public byte[] getImageBytes()
	{
		return fileByte;
	}

	public String getMimePng()
	{
		return "image/png";
	}

	public String getMimeJpg()
	{
		return "image/jpg";
	}

	public String getName()
	{
		return mName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
