package com.brabera.zaishengzhan.helper;

import android.content.Context;

import com.a.a.d.a_2;
import com.a.a.d.b.b.f;
import com.a.a.d.b.b.g;
import com.a.a.d.b.b.h;
import com.a.a.d.b.b.k;
import com.a.a.l;
import com.a.a.m;
import com.brabera.zaishengzhan.ZaishenghuoApplication;

public class GlideModelConfig implements com.a.a.f.a
{

	/**
	 * 1024*1024*100 is 104,857,600 bytes for the disk setting. The memory size below is a heap
	 * fraction, for example 32 MiB on a 256 MiB heap.
	 */
	private int	diskCacheSize	= 1024 * 1024 * 100;					//硬盘

	// 内存大小
	private int	memoryCacheSize	= (int) Runtime.getRuntime().maxMemory() / 8;

	@Override
	public void a(Context context, m glide)
	{
		// Both calls get the same diskCacheSize; the second also gets the app cache directory
		// name.
		glide.a(new g(context, diskCacheSize));
		glide.a(new f(context, ZaishenghuoApplication.cacheDirName, diskCacheSize));
		k calculator = new k(context);
		int bitmapPoolSize = calculator.a();
		int arrayPoolSize = calculator.b();
		glide.a(new h(bitmapPoolSize));//bitmap
		glide.a(new com.a.a.d.b.a.f(arrayPoolSize));
		// These calls come after the calculator-based ones and pass memoryCacheSize.
		glide.a(new h(memoryCacheSize));
		glide.a(new com.a.a.d.b.a.f(memoryCacheSize));
		glide.a(a_2.PREFER_ARGB_8888);

	}

	@Override
	public void a(Context context, l instance)
	{
	}
}
