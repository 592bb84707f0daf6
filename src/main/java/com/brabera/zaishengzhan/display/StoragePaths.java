/*
 * Builds fixed paths on external storage as static constants, once, when the class is first
 * initialised. picDir has no trailing separator while the other three end in one, so callers
 * append a file name differently.
 */
package com.brabera.zaishengzhan.display;

import android.os.Environment;

import com.brabera.zaishengzhan.ZaishenghuoApplication;

import java.io.File;

public class StoragePaths {
  public static final  String picDir = Environment.getExternalStorageDirectory().getPath()+File.separator+"zaishenghuoPic";
  
  public static final String downloadDir = Environment.getExternalStorageDirectory().getPath()+File.separator+"download"+File.separator;
  
  /**
   * Reads ZaishenghuoApplication.instance during class initialisation, so touching any field
   * here before that context is set fails the whole class load.
   */
  public static final String headsDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +ZaishenghuoApplication.instance.getPackageName()+ File.separator+ "zaishenghuo"+ File.separator+ "images"+ File.separator+ "heads"+ File.separator;
  
  /**
   * Sits beside headsDir under the same package-named folder and differs only in its last segment.
   */
  public static final String patchDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +ZaishenghuoApplication.instance.getPackageName()+ File.separator+ "zaishenghuo"+ File.separator+ "patch"+ File.separator;
  
	
}
