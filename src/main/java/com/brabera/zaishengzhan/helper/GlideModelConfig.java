/*
 * Glide module that sets the disk cache, memory cache, bitmap pool and decode format while Glide
 * is being built; registerComponents adds nothing.
 */
package com.brabera.zaishengzhan.helper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.brabera.zaishengzhan.ZaishenghuoApplication;

public class GlideModelConfig implements GlideModule
{

	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes, which is 100 MB.
	 */
	private int	diskCacheSize	= 1024 * 1024 * 100;					//硬盘

	// 内存大小
	private int	memoryCacheSize	= (int) Runtime.getRuntime().maxMemory() / 8;

	@Override
	public void applyOptions(Context context, GlideBuilder glide)
	{
		// Each builder setter keeps only its last value, so this internal cache factory is
		// replaced by the external cache on the next line.
		glide.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
		glide.setDiskCache(new ExternalCacheDiskCacheFactory(context, ZaishenghuoApplication.cacheDirName, diskCacheSize));
		// Calculator defaults sized for the device are applied first, then replaced by the
		// one-eighth-of-heap sizes below.
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
		glide.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));//bitmap
		glide.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
		// Cache and pool each get one eighth of the maximum heap; for example, a 256 MB heap gives
		// 32 MB each.
		glide.setMemoryCache(new LruResourceCache(memoryCacheSize));
		glide.setBitmapPool(new LruBitmapPool(memoryCacheSize));
		glide.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

	}

	@Override
	public void registerComponents(Context context, Glide instance)
	{
	}
}
