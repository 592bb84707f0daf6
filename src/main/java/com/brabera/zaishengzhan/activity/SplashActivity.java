/*
 * Shows the splash images, asks the server for the area list, and plays a two-step animation once
 * that request either succeeds or fails. The success and error listeners each post message 1 to
 * the handler. The handler starts the font animation; when it ends, the background animation runs,
 * and its end calls enterApp. enterApp shows the guide on first use and otherwise opens
 * TabMainActivity. The skipped flag stops a late callback from restarting the chain once the app
 * has been entered.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.StoragePaths;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.AddressItemJson;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.GuideActivityHelper;

/**
 * 闪屏页 
 */
public class SplashActivity extends BaseActivity {
	
	private ImageView bgView;
	private ImageView iconView;
	private ImageView fontView;
	private AddressItemJson addressJson;
	private AppPreferences prefs;
	/**
	 * Set to true in enterApp; both network listeners check it before posting message 1, so the
	 * animation chain starts at most once per entry.
	 */
	private boolean skipped=false;
	
	private Bitmap bgBitmap = null;
	private Bitmap iconBitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentLayout(R.layout.activity_splash, false);
		
		bgView=(ImageView)findViewById(R.id.ivSplashBg);
		iconView=(ImageView)findViewById(R.id.ivSplashIcon);
		fontView=(ImageView)findViewById(R.id.ivSplashFount);
		loadImages();
		
		prefs=AppPreferences.getInstance(this);
		
		Intent intent = getIntent();
		// Only a VIEW-action launch that carries data marks the application as activated; other
		// launches leave the flag as it was.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {//是否通过scheme启动
			if(intent.getData()!=null){//是否通过分享的链接启动
				ZaishenghuoApplication.instance.setActivated(true);
			}
		}
		
		// This request is the only trigger for the animations, so the splash stays on its first
		// frame until a response or an error arrives.
		requestAddress();//获取地址信息
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled here, so the user cannot leave the splash while the
		// sequence runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Picks the icon by screen width: only widths 711–729 count as 720p. A width of 720 loads
	 * p720_icon; widths such as 1080 or 480 load p1080_icon. When a bitmap fails to load, the
	 * default is shown instead, the downloaded files for both sizes are deleted, and the stored
	 * preference is cleared.
	 */
	private void loadImages() {
		//这里负责获取图片资源
        if (DeviceUtils.getScreenWidth() > 710 && DeviceUtils.getScreenWidth() < 730) {
        	//720p的尺寸
        	bgBitmap = FileUtils.loadBitmap("");
    		iconBitmap = FileUtils.loadBitmap("p720_icon");
        } else {
    		bgBitmap = FileUtils.loadBitmap("");
    		iconBitmap = FileUtils.loadBitmap("p1080_icon");
        }
        
        //背景
        if (bgBitmap != null) {
        	bgView.setImageBitmap(bgBitmap);
        } else {
        	bgView.setBackgroundColor(getResources().getColor(R.color.white));
    		//删除已下载的【下一次进来加载不显示这张图片】
    		FileUtils.deleteFile(StoragePaths.headsDir + "p720.img");
    		FileUtils.deleteFile(StoragePaths.headsDir + "p1080.img");
    		//将保存图片路径的地方清空
    		AppPreferences.getInstance(this).putString("splashImg", "");
        }
        
        //手机还原的闪屏页图片
        if (iconBitmap != null) {
        	iconView.setImageBitmap(iconBitmap);
        } else {
        	iconView.setImageResource(R.drawable.splash_front);
    		//删除已下载的【下一次进来加载不显示这张图片】
    		FileUtils.deleteFile(StoragePaths.headsDir + "p720_icon.img");
    		FileUtils.deleteFile(StoragePaths.headsDir + "p1080_icon.img");
    		//将保存图片路径的地方清空
    		AppPreferences.getInstance(this).putString("imageMaskUrl", "");
        }
		
	}
	
	private void requestAddress() {
		requestQueue.add(ApiRequests.getAreas(addressListener,areasErrorListener));
	}
	
	private void enterApp() {
		// Marked before navigating, so any callback still pending after this point no longer posts
		// message 1.
		skipped=true;
		if (isFirstUse()) {
			GuideActivityHelper helper=new GuideActivityHelper();
			helper.showGuide(this, TabMainActivity.class, true);
			// Written only after the guide is shown, so the guide appears on the first entry only.
			prefs.putBoolean("isFirstUse20170119", false);
		} else {
			launchMain();
		}
	}
	
	private boolean isFirstUse() {
		// Returns true when the key has never been written, so a fresh install counts as first
		// use.
		return prefs.getBoolean("isFirstUse20170119", true);
	}
	
	private void launchMain(){
		startActivity(new Intent(this, TabMainActivity.class));
		// Finishing removes the splash from the back stack, so Back in the main screen cannot
		// return here.
		finish();
	}
	
	private void playFontAnimation() {
		AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.anim_splash2);
		//动画结束监听
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Runs the background animation only after the font animation ends, keeping the
				// two steps in sequence.
				playBgAnimation();
			}
		});
		fontView.startAnimation(set);
	}
	
	private void playBgAnimation() {
		AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.anim_splash);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The end of the second animation is the only point that enters the app.
				enterApp();
			}
		});
		bgView.startAnimation(set);
	}
	
	/**
	 * Runs on the main thread. Message 1 is the sole case and starts the font animation, which is
	 * what lets network callbacks start view animations.
	 */
	@SuppressLint("HandlerLeak") private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				playFontAnimation();
				break;
			}
		}
	};
	
	/**
	 * 获取地址
	 */
	private Response.Listener<String> addressListener=new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(SplashActivity.this, R.string.net_error);
			} else {
				// A null parse result, or a result with success false, leaves the address list and
				// the default area untouched; only the success case stores them.
				addressJson=JsonParser.parseAddressItems(response);
				if (addressJson!=null) {
					if(!addressJson.success){
						ToastUtils.showToast(SplashActivity.this, addressJson.msg);
					} else {
						ZaishenghuoApplication.instance.setAddressList(addressJson.mDistrict);
						for (AddressItem item : addressJson.mDistrict) {
							try {
								// Matches by prefix: a city name "Xcity" matches area "X". Every
								// item is checked, so when several items match, the last match
								// sets the default area code.
								if(ZaishenghuoApplication.instance.getCityName()!=null && ZaishenghuoApplication.instance.getCityName().startsWith(item.areaName)){
									ZaishenghuoApplication.instance.setDefaultAreaCode(item.areaCode);
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
			// The splash advances whatever the parse outcome was, including a blank response, as
			// long as the app has not been entered yet.
			if(!skipped){
				Message message=handler.obtainMessage();
				message.what=1;
				handler.sendMessage(message);
			}
		}
	};
	
	protected Response.ErrorListener areasErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			// A network error advances the splash the same way a response does, so a failed
			// request cannot block startup.
			if(!skipped){
				Message message=handler.obtainMessage();
				message.what=1;
				handler.sendMessage(message);
			}
		}
	};
	
}
