/*
 * Hosts the four main tabs as fragments kept in a static list and swapped into main_container by
 * replace. currentTab and fragmentIndex track which tab is shown. The Me tab requires login: when
 * logged out, pendingLogin is set, the login screen opens, and onResume later resolves the pending
 * login and re-syncs the tab checks with currentTab. When the server enables phone shopping, the
 * floating button runs this flow: a prepare request, then a confirmation dialog, then an order
 * request, then a result dialog. Back opens an exit confirmation.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.fragment.BaseFragment;
import com.brabera.zaishengzhan.fragment.MainRecyclingFragment;
import com.brabera.zaishengzhan.fragment.MainServicesFragment;
import com.brabera.zaishengzhan.fragment.MarketFragment;
import com.brabera.zaishengzhan.fragment.MeFragment;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.PhoneShopping;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 主页
 */
public class TabMainActivity extends FragmentActivity {

    private RadioButton             recyclingTab, storeTab, serviceTab, meTab;
    public String                 currentTitle;
    /**
     * Tab index 0–3, matching positions in fragments. It is read from the "type" extra, and
     * onResume uses it to decide which fragment to restore.
     */
    public int                    currentTab;
    private RequestQueue         requestQueue;
    protected ImageButton         goDownButton;
    private ImageView             newMsgBadge; //未读数
    /**
     * Position of the fragment last placed into the container by one of the replace branches; the
     * floating button and the logged-out fallback in onResume read it.
     */
    private int                 fragmentIndex; //页面索引
    
    /**
     * Set in onCreate and exposed through getInstance, so other classes reach the latest created
     * instance.
     */
    private static TabMainActivity instance;
    protected WaitingDialog         progressDialog;
    /**
     * Rebuilt on every initFragments call. Order: 0 recycling, 1 market, 2 services, 3 me.
     */
    private static ArrayList<BaseFragment> fragments;
    
    /**
     * Set when the Me tab is tapped while logged out; onResume reads it once and clears it.
     */
    private boolean pendingLogin = false;//待处理的登录
    public boolean  needsRefresh = false;//需要刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout baseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        LinearLayout mainLayout = (LinearLayout) baseLayout.findViewById(R.id.baseLayout);
        View tabView = baseLayout.findViewById(R.id.tabView);
        tabView.setVisibility(View.VISIBLE);

        /** 请求队列 **/
        requestQueue = ZaishenghuoApplication.getInstance().getRequestQueue();

        /** 去下单按钮 **/
        goDownButton = (ImageButton) baseLayout.findViewById(R.id.ibtnGoDown);
        // This first listener stops refreshing on the current fragment. checkTelShopping replaces
        // it when the server reports phone shopping as enabled.
        goDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((BaseFragment)fragments.get(fragmentIndex)).stopRefresh();
            }
        });
        goDownButton.setVisibility(View.GONE);//默认不显示
        
        // The tab layout is inflated into the base layout before setContentView, so the
        // findViewById calls in initViews can find the tab buttons.
        mainLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_main, null));
        setContentView(baseLayout);
        
        progressDialog = new WaitingDialog(this);
        instance = this;

        this.initViews();
        setupStatusBar();
        
        //向微信注册
        WXAPIFactory.createWXAPI(this, null).registerApp("");

        checkTelShopping();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug("TabMainActivity", "onDestroy");
	}
    
    private void setupStatusBar() {
        AppNavigator.applyStatusBarColor(this);
    }

    private void initViews() {
        //获取传入页签索引
        currentTab=getIntent().getIntExtra("type", 0);
        
        /** 主页底部4个按钮 **/
        recyclingTab = (RadioButton) findViewById(R.id.rbMainRecycling);
        storeTab = (RadioButton) findViewById(R.id.rbMainStore);
        serviceTab = (RadioButton) findViewById(R.id.rbMainService);
        meTab = (RadioButton) findViewById(R.id.rbMainMe);

        /** 消息提醒 **/
        newMsgBadge = (ImageView) findViewById(R.id.ivNewMsg);
        
        initFragments();
    }
    
    private void initFragments(){
    	
    	fragments = new ArrayList<BaseFragment>();
    	MainRecyclingFragment recyclingFragment = new MainRecyclingFragment();
    	MarketFragment marketFragment = new MarketFragment();
    	MainServicesFragment serviceFragment = new MainServicesFragment();
    	MeFragment meFragment = new MeFragment();
    	fragments.add(recyclingFragment);
    	fragments.add(marketFragment);
    	fragments.add(serviceFragment);
    	fragments.add(meFragment);

    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	ft.replace(R.id.main_container, recyclingFragment);
    	ft.commit();
    	// performClick also toggles the radio button's checked state, so the recycling tab starts
    	// checked.
    	recyclingTab.performClick();
    	goDownButton.setVisibility(View.GONE);//默认不显示
    }

	private void showServiceTab(FragmentTransaction ft) {
		// Replaces and commits only when the services fragment is not already attached;
		// fragmentIndex changes only in that branch. The button is hidden either way.
		if (!fragments.get(2).isAdded()) {
			fragmentIndex = 2;
			ft.replace(R.id.main_container, fragments.get(2));
			ft.commit();
		} else {
			goDownButton.setVisibility(View.GONE);
		}
		serviceTab.setChecked(true);
		goDownButton.setVisibility(View.GONE);
		currentTab = 2;
	}

	private void showMeTab(FragmentTransaction ft) {
		// When logged out, this only records the pending login and opens the login screen; the tab
		// checks and currentTab stay unchanged.
		if (ZaishenghuoApplication.instance.isLoggedIn()) {// 已经登录，显示"我"
			if (!fragments.get(3).isAdded()) {
				fragmentIndex = 3;
				ft.replace(R.id.main_container, fragments.get(3));
				ft.commit();
			}
			meTab.setChecked(true);
			goDownButton.setVisibility(View.GONE);
			currentTab = 3;
		} else {
			pendingLogin = true;
			startActivity(new Intent(TabMainActivity.this, LoginAcitivty.class));
		}
	}
    
    private void checkTelShopping() {
    	requestQueue.add(CartApi.checkTelShop(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A blank response shows a network error. A null parse result does nothing.
				// telShopping true re-skins the button and swaps its click listener; false hides
				// the button.
				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(TabMainActivity.this, R.string.net_error);
				} else {
					CommonJson json = JsonParser.parseCommon(response);
					if (json != null) {
						if (json.telShopping) {
							goDownButton.setImageResource(R.drawable.img_phone_shopping);
							goDownButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Blocks repeat taps until shoppingListener or
									// shoppingErrorListener re-enables the button. The logged-out
									// branch re-enables it at once.
									goDownButton.setClickable(false);
									if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())) {//如果未登录
										goDownButton.setClickable(true);
										Intent intent = new Intent(TabMainActivity.this, LoginAcitivty.class);
										startActivity(intent);
									} else {//已登录
										AppNavigator.requestByCode("", requestQueue);
										// Sends the prepare request; the reply goes to
										// shoppingListener, and failures go to
										// shoppingErrorListener.
										requestQueue.add(CartApi.fetchTelPrepare(shoppingListener, ZaishenghuoApplication.instance.getToken(),
												"", shoppingErrorListener));
									}
								}
							});
						} else {
							goDownButton.setVisibility(View.GONE);
						}
					}
				}
			}
		}, ZaishenghuoApplication.instance.getToken(), shoppingErrorListener));
    }
    
    public void refreshTelShopping() {
    	checkTelShopping();
    }

    /**
     * 显示"我"未读消息提醒
     */
    public void updateNewMsgBadge() {
        AppPreferences mPreferences = AppPreferences.getInstance(this);
        // The badge shows only when newMsgFlag2 has been stored as true; a missing key hides it.
        if (mPreferences.getBoolean("newMsgFlag2", false)) {
            newMsgBadge.setVisibility(View.VISIBLE);
        } else {
            newMsgBadge.setVisibility(View.GONE);
        }
    }
    public void showRecyclingTab(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Does nothing when the recycling fragment is already attached, including leaving the
        // button visibility unchanged.
        if(!fragments.get(0).isAdded()){
        	goDownButton.setVisibility(View.GONE);
			ft.replace(R.id.main_container, fragments.get(0));
			recyclingTab.performClick();
			ft.commit();
        }
    }
    
    /**
     * 处理点击事件
     */
    public synchronized void onClick(View v) {
        // All four checks are cleared first, and then one is set by the matching case. For the Me
        // tab while logged out, none is set again until onResume restores the checks.
        recyclingTab.setChecked(false);
        storeTab.setChecked(false);
        serviceTab.setChecked(false);
        meTab.setChecked(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (v.getId()) {
            case R.id.rbMainRecycling:
            	AppNavigator.requestByCode("", requestQueue);
                if (!fragments.get(0).isAdded()) {
                    ft.replace(R.id.main_container, fragments.get(0));
                    recyclingTab.setChecked(true);        // 首页
                    fragmentIndex=0;
                    ft.commit();
                }else{
                	recyclingTab.setChecked(true);
                }
                currentTab = 0;
                goDownButton.setVisibility(View.GONE);
                break;

            case R.id.rbMainStore:
            	AppNavigator.requestByCode("", requestQueue);
                if (!fragments.get(1).isAdded()) {
                    ft.replace(R.id.main_container, fragments.get(1));
                    storeTab.setChecked(true);        // 环保超市
                    fragmentIndex=1;
                    ft.commit();
                }else{
                	storeTab.setChecked(true);
                }
                currentTab = 1;
                // The store tab is the only tab that shows the floating button; every other tab
                // hides it.
                goDownButton.setVisibility(View.VISIBLE);
                break;
            case R.id.rbMainService:
            	AppNavigator.requestByCode("", requestQueue);
            	showServiceTab(ft);
                break;

            case R.id.rbMainMe:
                showMeTab(ft);
                break;
        }
    }
	
	private Response.Listener<String> shoppingListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Replies to the prepare request and re-enables the button. On success with both an
			// address and a recycle time, it confirms and then places the order. On success with
			// either missing, it leads to the form for the missing information. On failure, it
			// shows a toast only when errorCode is non-zero.
			progressDialog.dismissDialog();
			goDownButton.setClickable(true);
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(TabMainActivity.this, R.string.net_error);
            } else {
    			final PhoneShopping shopping = JsonParser.parsePhoneShopping(response);
    			if (shopping != null) {
	    			if (shopping.success) {//提交成功，提醒用户
	    				if (shopping.hasAddress && shopping.hasRecycleTime) {
	    					final CommonDialog dialog = CommonDialog.create(TabMainActivity.this);
	    					dialog.setTitleText(getString(R.string.phone_shopping));
	    					dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
	    					dialog.setDescriptionOnly(shopping.msg);
	    					dialog.setButtonListeners(null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									requestQueue.add(CartApi.fetchTelOrder(
						    				new Response.Listener<String>() {
						    					@Override
						    					public void onResponse(String response) {
						    			            if (FormatUtils.isBlank(response)) {
						    			                ToastUtils.showToastById(TabMainActivity.this, R.string.net_error);
						    			            } else {
						    	    					final PhoneShopping orderShopping = JsonParser.parsePhoneShopping(response);
						    	    	    			if (orderShopping != null) {
						    	    	    				if (orderShopping.success) {
						    	    	    					// During working time, the result dialog has a
						    	    	    					// single confirm button. Otherwise a second button
						    	    	    					// opens the help page.
						    	    	    					if (orderShopping.isWorkingTime) {
						    	    	    						final CommonDialog helpDialog = CommonDialog.create(TabMainActivity.this);
						    	    	    						helpDialog.setTitleText(TabMainActivity.this.getString(R.string.phone_shopping));
						    	    	    						helpDialog.setDescriptionOnly(orderShopping.msg);
						    	    	    						helpDialog.setButtonRes(R.string.dlg_confirm, 0);
						    	    	    						helpDialog.show();
						    	    	    					} else {
						    	    	    						final CommonDialog helpDialog = CommonDialog.create(TabMainActivity.this);
						    	    	    						helpDialog.setTitleText(TabMainActivity.this.getString(R.string.phone_shopping));
						    	    	    						helpDialog.setButtonRes(R.string.dlg_confirm, R.string.shopping_help);
						    	    	    						helpDialog.setDescriptionOnly(orderShopping.msg);
						    	    	    						helpDialog.setButtonListeners(null, new View.OnClickListener() {//前往帮助页面
																	@Override
																	public void onClick(View v) {
																		helpDialog.dismiss();
																		Intent intent = new Intent(TabMainActivity.this, com.brabera.zaishengzhan.activity.WebViewActivity.class);
																		// The help page URL is built from the shop help path
																		// plus the access token and a second token as query
																		// parameters.
																		intent.putExtra("code", 
																				ApiConfig.resolveShopUrl("shop_help_android.html?") + 
																				"access_token=" + ZaishenghuoApplication.instance.getToken() + 
																				"&quanpicha=" + ApiConfig.getQuanpichaToken());
																		intent.putExtra("title", getString(R.string.shopping_help));
																		startActivity(intent);
																	}
																});
						    	    	    						helpDialog.show();
						    	    	    					}
						    	    	    				}
						    	    	    			}
						    			            }
						    					}
					    					}, ZaishenghuoApplication.instance.getToken(), "", shoppingErrorListener));
								}
							});
	    					dialog.show();
						} else {
							final CommonDialog dialog = CommonDialog.create(TabMainActivity.this);
							dialog.setTitleText(getString(R.string.imperfect_information));
							dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
							dialog.setButtonListeners(null, new View.OnClickListener() {//前往填写信息
								@Override
								public void onClick(View v) {
									// The address is checked first. The address screen also
									// receives whether a recycle time is already set; the time
									// screen opens directly only when the address exists.
									if (!shopping.hasAddress) {
										Intent intent = new Intent(TabMainActivity.this, com.brabera.zaishengzhan.activity.RegistAddressActivity.class);
										intent.putExtra("is_edit", true);
										intent.putExtra("has_time", shopping.hasRecycleTime);
										startActivity(intent);
									} else if (!shopping.hasRecycleTime) {
										Intent intent = new Intent(TabMainActivity.this, RegistRecoveryTimeActivity.class);
										intent.putExtra("is_edit", true);
										startActivity(intent);
									}
									dialog.dismiss();
								}
							});
							dialog.show();
						}
	    			} else {//提交失败，提示信息
	    				// A failure with errorCode 0 shows nothing.
	    				if (shopping.errorCode != 0) {
	    					ToastUtils.showToast(TabMainActivity.this, shopping.msg);
	    				}
	    			}
    			}
            }
		}
	};
	protected Response.ErrorListener shoppingErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network error makes the button visible and clickable again, whichever tab is
			// showing.
			goDownButton.setVisibility(View.VISIBLE);
			goDownButton.setClickable(true);
		}
	};

    /**
     * 显示退出确认对话框
     */
    private void showExitDialog() {
        final CommonDialog exitDialog = CommonDialog.create(TabMainActivity.this);
        exitDialog.setTitleText(getString(R.string.app_name));
        exitDialog.setDescriptionOnly(getString(R.string.app_exit));
        exitDialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
        exitDialog.setButtonListeners(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                AppNavigator.exitApp(TabMainActivity.this);
            }
        });
        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, the exit dialog is shown and consumed stays false, so false is returned; other
        // keys go to the superclass.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;

            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    public static TabMainActivity getInstance() {
        return instance;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	//释放图片内存
        ImageLoader.getInstance().clearMemoryCache();
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	DebugLog.logDebug("TabMainActivity", "onResume");

    	updateNewMsgBadge();                    // 更新消息提醒
    	FragmentTransaction  ft = getSupportFragmentManager().beginTransaction();
    	
    	// Resolves a login started from the Me tab. If the user is now logged in, the Me tab is
    	// shown. Otherwise the tab at fragmentIndex 0–2 is re-selected through onClick; with
    	// fragmentIndex 3 nothing is re-selected.
    	if(pendingLogin){
    		pendingLogin = false;
    		if (ZaishenghuoApplication.instance.isLoggedIn()) {
        		showMeTab(ft);
            } else {
            	// A plain view with the tab's id reuses the onClick dispatch without a real tap.
            	View v=new View(this);
            	switch (fragmentIndex) {
            	case 0:
            		v.setId(R.id.rbMainRecycling);
            		onClick(v);
            		break;
            	case 1:
            		v.setId(R.id.rbMainStore);
            		onClick(v);
            		break;
            	case 2:
            		v.setId(R.id.rbMainService);
            		onClick(v);
            		break;
				}
            }
    	}
    	
        // Re-syncs the checks and the container with currentTab. For example, after a successful
        // login, showMeTab sets currentTab to 3, so only the Me tab stays checked.
        if(currentTab==1){
        	if(!fragments.get(1).isAdded()){
        		goDownButton.setVisibility(View.VISIBLE);
        		recyclingTab.setChecked(false);
                meTab.setChecked(false);
                serviceTab.setChecked(false);
                ft.replace(R.id.main_container, fragments.get(1));
                storeTab.setChecked(true);
                ft.commit();
        	}else{
        		storeTab.setChecked(true);
        	}
        	
        }else if(currentTab==2){
        	if(!fragments.get(2).isAdded()){
        		goDownButton.setVisibility(View.GONE);
        		recyclingTab.setChecked(false);
                meTab.setChecked(false);
                serviceTab.setChecked(true);
                storeTab.setChecked(false);
                ft.replace(R.id.main_container, fragments.get(2));
                ft.commit();
        	}else{
        		serviceTab.setChecked(true);
        	}
        	
        }else if(currentTab==3){
        	if(!fragments.get(3).isAdded()){
        		// If the replace or commit for the Me fragment throws, only the Me check is set.
        		try {
        			goDownButton.setVisibility(View.GONE);
        			recyclingTab.setChecked(false);
        			storeTab.setChecked(false);
        			serviceTab.setChecked(false);
        			meTab.setChecked(true);
        			ft.replace(R.id.main_container, fragments.get(3));
        			ft.commit();
        		} catch (Exception e) {
        			meTab.setChecked(true);
        		}
        	}else{
        		meTab.setChecked(true);
        	}
        	
        }else if(currentTab==0){
        	if(!fragments.get(0).isAdded()){
        		goDownButton.setVisibility(View.GONE);
        		recyclingTab.setChecked(true);
        		storeTab.setChecked(false);
        		serviceTab.setChecked(false);
        		meTab.setChecked(false);
        		ft.replace(R.id.main_container, fragments.get(0));
        		ft.commit();
        	}else{
        		recyclingTab.setChecked(true);
        	}
        }
        
        if(storeTab.isChecked()){
        }
    }
	
}
