/*
 * Drives a category browsing screen: a left ExpandableListView of top-level categories and their
 * children, and a right pane that holds a CategoryRightFragment for whichever code is selected.
 * loadData picks the shop or service category request, and categoryCallback either stores the
 * result for the first build or, after an add-to-cart broadcast, only refreshes the cart badge.
 * createContentView then builds the list, shows the first fragment and fills the badge and search
 * hint from that stored result. Header buttons open search, cart or login, and a floating button
 * runs a phone-shopping flow: availability check, prepare request, confirm dialog, order request.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.CategoryAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.CategoryInfoNew;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.CommonNewJson;
import com.brabera.zaishengzhan.data.json.PhoneShopping;
import com.brabera.zaishengzhan.fragment.CategoryRightFragment;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;

import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CategoryActivity extends BaseActivityNew implements OnClickListener {
    private ExpandableListView leftListView;
    private RelativeLayout rightBackLayout;
    private RelativeLayout shopCartLayout;
    private EditText searchEdit;
    private TextView searchTopView;
    private CategoryAdapter categoryAdapter;

    /**
     * True when the screen shows service (life) categories. It is read from the "is_service" extra
     * in loadData and chooses the request, the cart screen, the call button and whether the
     * phone-shopping check runs.
     */
    private boolean isService;

    /**
     * Public so code outside this class can reach the header's category container.
     */
    public RelativeLayout categoryContainer;

    // 由外部传入Fragment所对应的key 表示要选哪个
    private String initialCode;
    // 初始化时左侧选中分类对应的code
    private String currentCode;
    /**
     * Cart badge in the header; setCartCount is the only method here that changes its text and
     * visibility.
     */
    public TextView productCountView;
    /**
     * Response kept from the first successful category request; initLeftCategory and
     * refreshCartAndHint dereference it, so it must be set before createContentView runs.
     */
    private CategoryInfoNew categoryInfo;
    private HashMap<String, CategoryRightFragment> fragmentCache;

    private int cartQuantity = 0;
    private String lifeId;
    private boolean firstResume = true;

    /**
     * Set by the add-shopping broadcast so the next category response only updates the cart count
     * instead of replacing categoryInfo; cleared again in categoryCallback.
     */
    private boolean pendingRefresh = false;
    private ImageButton callPhoneButton;
    /**
     * Child and group of the last child selection, or -1 when none; onGroupClick compares them to
     * decide whether to consume the tap.
     */
    private int childIndex = -1;
    private int groupIndex = -1;
    private String seoKeyword;
    /**
     * Two-digit group index, with the child index appended for a child, sent with each click log
     * and passed to each new fragment; "00" stays until a selection changes it.
     */
    private String categoryNumber = "00";
	private ImageButton goDownButton;
    private AddShoppingReceiver addShoppingReceiver;
    private View contentView;

    /**
     * Shared by the first load and by cart refreshes; the "CategoryActivity" tag on these requests
     * lets onDestroy cancel them.
     */
    ApiResponseHandler<CategoryInfoNew> categoryCallback = new ApiResponseHandler<CategoryInfoNew>(
            this) {
        @Override
        public void onFailure(int statusCode, String rawJsonResponse, String errorMsg,
                              Throwable throwable) {
            // A progress dialog is shown only on the refresh path, so it is dismissed here before
            // the default failure handling.
            progressDialog.dismissDialog();
            super.onFailure(statusCode, rawJsonResponse, errorMsg, throwable);
        }

        @Override
        public void onSuccess(CategoryInfoNew responseObj) {
            if (responseObj != null) {
                // Refresh path: the category tree already shown stays as it is, and only the cart
                // quantity from the new response is applied.
                if (pendingRefresh) {
                    progressDialog.dismissDialog();
                    // 如果是完成购物车添加产品后重新获取相关信息，这里拿到商品购物车数量并更新视图
                    pendingRefresh = false;
                    if(!isService){
                    	loadTelShopping();
					}
                    setCartCount(responseObj.cart_quantity);
                } else {
                    // First load: the response is kept for createContentView, and the pager is
                    // moved to its success state.
                    categoryInfo = responseObj;
                    loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
                }
            } else {
                progressDialog.dismissDialog();
                // A null response shows the pager's empty state.
                loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
            }
        }
    };

    /**
     * Each call builds a fresh fragment whose arguments copy the current isService, lifeId and
     * categoryNumber, so callers must update categoryNumber before asking for a fragment.
     */
    private CategoryRightFragment createCategoryFragment(String key) {
        CategoryRightFragment fg = null;
        Bundle startArgs = new Bundle();
        startArgs.putString("code", key);
        startArgs.putBoolean("is_service", isService);
        startArgs.putString("lifeId", lifeId);
        startArgs.putString("category_number", categoryNumber);
        if (fg == null) {
            fg = new CategoryRightFragment();
            fg.setArguments(startArgs);
        }
        return fg;
    }

    /**
     * Stores the hint in seoKeyword as well, because the search button passes seoKeyword on to
     * SearchActivity; null or empty becomes "".
     */
    private void setSearchHint(String hintWord) {
        if (!TextUtils.isEmpty(hintWord)) {
            CategoryActivity.this.seoKeyword = hintWord;
            searchEdit.setHint(hintWord);
        } else {
            CategoryActivity.this.seoKeyword = "";
            searchEdit.setHint("");
        }
    }

    /**
     * Puts the fragment for currentCode into the right container, so currentCode must already be
     * chosen by initLeftCategory.
     */
    private void onRefresh() {
        fragmentCache = new HashMap<String, CategoryRightFragment>();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flRightCategoryContainer, createCategoryFragment(currentCode))
                .commit();
    }

    /**
     * Chooses the starting selection: the "code" extra if given, otherwise the server's
     * default_selected_code. It then sets currentCode, seoKeyword and categoryNumber and builds
     * the adapter. With a null or empty category list no adapter is set and currentCode stays
     * unset, but the listeners are still bound.
     */
    private void initLeftCategory() {
    	callPhoneButton = (ImageButton) contentView.findViewById(R.id.btnCallPhone);
    	callPhoneButton.setOnClickListener(this);
    	if(isService){
    		callPhoneButton.setVisibility(View.VISIBLE);
    	} else {
    		callPhoneButton.setVisibility(View.GONE);
    	}
        leftListView = (ExpandableListView) contentView.findViewById(R.id.elvLeftCategory);
        if (categoryInfo.categories != null && categoryInfo.categories.size() > 0) {
            int[] codeIndex = null;
            if (TextUtils.isEmpty(initialCode)) {
                codeIndex = findCategoryIndexes(categoryInfo.default_selected_code,
                        categoryInfo.categories);
            } else {
                codeIndex = findCategoryIndexes(initialCode, categoryInfo.categories);
            }
            // Code not found, or no code at all: the first group is selected and expanded, no
            // child is marked, and categoryNumber keeps its previous value.
            if (codeIndex[0] == -1 && codeIndex[1] == -1) {
                currentCode = categoryInfo.categories.get(0).code;
                seoKeyword = categoryInfo.categories.get(0).seo_keyword;

                categoryAdapter = new CategoryAdapter(this, categoryInfo.categories, 0, -1);
                categoryAdapter.setServiceMode(isService);
                leftListView.setAdapter(categoryAdapter);
                leftListView.expandGroup(0);
            } else if (codeIndex[1] != -1) {
                childIndex = codeIndex[1];
                groupIndex = codeIndex[0];
                categoryNumber = String.format("%02d", codeIndex[0]) + codeIndex[1];
                currentCode = categoryInfo.categories.get(codeIndex[0]).children.get(codeIndex[1]).code;
                seoKeyword = categoryInfo.categories.get(codeIndex[0]).children.get(codeIndex[1]).seo_keyword;

                categoryAdapter = new CategoryAdapter(this, categoryInfo.categories, codeIndex[0], codeIndex[1]);
                categoryAdapter.setServiceMode(isService);
                leftListView.setAdapter(categoryAdapter);
                leftListView.expandGroup(codeIndex[0]);
            } else {
                currentCode = categoryInfo.categories.get(codeIndex[0]).code;

                categoryNumber = String.format("%02d", codeIndex[0]);
                seoKeyword = categoryInfo.categories.get(codeIndex[0]).seo_keyword;

                categoryAdapter = new CategoryAdapter(this, categoryInfo.categories, codeIndex[0], codeIndex[1]);
                categoryAdapter.setServiceMode(isService);
                leftListView.setAdapter(categoryAdapter);
                leftListView.expandGroup(codeIndex[0]);
            }
        }

        bindListeners();
    }

    /**
     * Must run after initLeftCategory, since it shows the seoKeyword chosen there alongside the
     * cart quantity from the stored response.
     */
    private void refreshCartAndHint() {
        cartQuantity = categoryInfo.cart_quantity;
        setCartCount(cartQuantity);

        setSearchHint(seoKeyword);
    }

    private void bindListeners() {
        leftListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // categoryNumber is updated before showCategory because createCategoryFragment
                // copies it into the new fragment's arguments; group 1, child 12 gives "01" + "12"
                // = "0112".
                CategoryInfoNew.Children child = categoryInfo.categories.get(groupPosition).children
                        .get(childPosition);
                categoryNumber = String.format("%02d", groupPosition) + childPosition;

                AppNavigator.requestByPair("FLSY_FL" + categoryNumber, child.code, requestQueue);
                childIndex = childPosition;
                groupIndex = groupPosition;
                categoryAdapter.setSelectedPosition(groupPosition, childPosition);
                categoryAdapter.notifyDataSetChanged();
                showCategory(child.code);
                setSearchHint(child.seo_keyword);
                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });

        // Selects the group and shows its own fragment, then expands it without animation. The
        // return value follows ExpandableListView's rule that true consumes the tap and skips the
        // default expand/collapse toggle. Each branch resets childIndex, so a later tap on the
        // same group no longer sees a selected child.
        leftListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                CategoryInfoNew.Categories parentCategory = categoryInfo.categories
                        .get(groupPosition);
                categoryNumber = String.format("%02d", groupPosition);
                AppNavigator.requestByPair("FLSY_FL" + categoryNumber, parentCategory.code, requestQueue);
                categoryAdapter.setSelectedPosition(groupPosition, -1);
                showCategory(parentCategory.code);
                setSearchHint(parentCategory.seo_keyword);

                categoryAdapter.notifyDataSetChanged();
                parent.expandGroup(groupPosition, false);
                boolean isExpand = leftListView.isGroupExpanded(groupPosition);
                boolean result = false;
                // A child of this same group was selected before, so the tap is consumed and the
                // group stays open showing its own page.
                if (childIndex != -1 &&
                        groupIndex == groupPosition) {
                    childIndex = -1;
                    result = true;
                } else {
                    // The group is already open after the expandGroup call above, so consuming the
                    // tap keeps it from being collapsed by the default toggle.
                    if (isExpand) {// 当前已经展开
                        childIndex = -1;
                        result = true;
                    } else {// 当前没有展开
                        childIndex = -1;
                        result = false;
                    }
                }

                return result;
            }
        });

        // Collapses every other group whenever one expands, so at most one group is open at a
        // time.
        leftListView.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // 收齐所有的二级目录
                int count = leftListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        leftListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether phone shopping is offered and shows or hides the floating
     * goDownButton to match. Nothing changes when the response parses to null, and a blank
     * response only shows a network-error toast.
     */
    private void loadTelShopping(){
        requestQueue.add(CartApi.checkTelShop(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(FormatUtils.isBlank(response)){
					ToastUtils.showToastById(CategoryActivity.this, R.string.net_error);
				} else{
					CommonJson commonJson = JsonParser.parseCommon(response);
					if(commonJson != null){
						// 根据是否需要显示免费电话下单装状态
						if(commonJson.telShopping){
							goDownButton.setVisibility(View.VISIBLE);
							// 设置电话浮动框动作
							goDownButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Disabled until phoneShoppingListener or restoreButtonsErrorListener answers,
									// or the user is sent to login, so repeated taps do not send
									// several prepare requests.
									goDownButton.setClickable(false);
									AppNavigator.requestByCode("FLSY_PHONE", requestQueue);
									// With no token the button is enabled again at once and the
									// user is sent to login, because no prepare request will
									// answer and re-enable it.
									if(FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())){
										goDownButton.setClickable(true);
										Intent intent = new Intent(CategoryActivity.this, LoginAcitivty.class);
										startActivity(intent);
									} else {
										requestQueue.add(CartApi.fetchTelPrepare(phoneShoppingListener, ZaishenghuoApplication.instance.getToken(), "", restoreButtonsErrorListener));
									}
								}
							});
						} else {
							goDownButton.setVisibility(View.GONE);
						}
					} 
				}
			}
		}, ZaishenghuoApplication.instance.getToken(), restoreButtonsErrorListener));
    
    }

    /**
     * Handles the prepare response and always re-enables goDownButton first. With success, an
     * address and a recycle time, it asks for confirmation and then places the order. If one of
     * those two is missing, it offers to fill it in. When success is false, msg is shown only if
     * errorCode is nonzero.
     */
    private Response.Listener<String> phoneShoppingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            goDownButton.setClickable(true);
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(CategoryActivity.this, R.string.net_error);
            } else {
                final PhoneShopping phoneShopping = JsonParser.parsePhoneShopping(response);
                if (phoneShopping != null) {
                    if (phoneShopping.success) {
                        if (phoneShopping.hasAddress && phoneShopping.hasRecycleTime) {
                            final CommonDialog dialog = CommonDialog.create(CategoryActivity.this);
                            dialog.setTitleText(getString(R.string.phone_shopping));
                            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                            dialog.setDescriptionOnly(phoneShopping.msg);
                            dialog.setButtonListeners(null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    requestQueue.add(CartApi.fetchTelOrder(new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if(FormatUtils.isBlank(response)){
                                                ToastUtils.showToastById(CategoryActivity.this, R.string.net_error);
                                            } else {
                                                final PhoneShopping ps = JsonParser.parsePhoneShopping(response);
                                                // Only a successful order gets a dialog; during
                                                // working time it just shows the message, otherwise
                                                // a second button opens the help page.
                                                if(ps != null && ps.success){
                                                    // 弹出结果
                                                    if(ps.isWorkingTime){
                                                        final CommonDialog dlg = CommonDialog.create(CategoryActivity.this);
                                                        dlg.setTitleText(getString(R.string.phone_shopping));
                                                        dlg.setDescriptionOnly(ps.msg);
                                                        dlg.setButtonRes(R.string.dlg_confirm, 0);
                                                        dlg.show();
                                                    } else {
                                                        // 弹出非工作提示
                                                        final CommonDialog dlg = CommonDialog.create(CategoryActivity.this);
                                                        dlg.setTitleText(getString(R.string.phone_shopping));
                                                        dlg.setButtonRes(R.string.dlg_confirm, R.string.shopping_help);
                                                        dlg.setDescriptionOnly(ps.msg);
                                                        dlg.setButtonListeners(null, new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // 前往免费电话下单帮助中心
                                                                dlg.dismiss();
                                                                // 跳转网页
                                                                Intent intent = new Intent(CategoryActivity.this, WebViewActivity.class);
                                                                // The help page URL carries the current access token
                                                                // and the Quanpicha token as query parameters.
                                                                intent.putExtra("code", ApiConfig.resolveShopUrl("shop_help_android.html?")+"access_token="+ZaishenghuoApplication.instance.getToken()+"&quanpicha="+ApiConfig.getQuanpichaToken());
                                                                intent.putExtra("title", getString(R.string.shopping_help));
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        dlg.show();
                                                    }

                                                }
                                            }
                                        }
                                    }, ZaishenghuoApplication.instance.getToken(), "", restoreButtonsErrorListener));
                                }
                            });
                            dialog.show();
                        } else {
                            final CommonDialog dialog = CommonDialog
                                    .create(CategoryActivity.this);
                            dialog.setTitleText(getString(R.string.imperfect_information));
                            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                            dialog.setButtonListeners(null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Address is checked first; RegistAddressActivity also gets
                                    // has_time so that screen knows whether the recycle time is
                                    // still missing. Only when the address exists is
                                    // RegistRecoveryTimeActivity opened.
                                    if (!phoneShopping.hasAddress) {
                                        Intent intent = new Intent(CategoryActivity.this, RegistAddressActivity.class);
                                        intent.putExtra("is_edit", true);
                                        intent.putExtra("has_time", phoneShopping.hasRecycleTime);
                                        startActivity(intent);
                                    } else if (!phoneShopping.hasRecycleTime) {
                                        Intent intent = new Intent(CategoryActivity.this, RegistRecoveryTimeActivity.class);
                                        intent.putExtra("is_edit", true);
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        if (phoneShopping.errorCode != 0) {
                            ToastUtils
                                    .showToast(CategoryActivity.this, phoneShopping.msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Error listener shared by the phone-shopping, order and call-number requests; it puts the
     * buttons back into a tappable state, and the null checks cover the case where a view was
     * never set.
     */
    protected Response.ErrorListener restoreButtonsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (floatButton != null) {
            	floatButton.setVisibility(View.VISIBLE);
            	floatButton.setClickable(true);
            }
            if (goDownButton != null) {
                goDownButton.setClickable(true);
            }
        }
    };

    /**
     * Called from onResume while no receiver is held. It listens for the
     * "com.brabera.zaishengzhan.add_receiver" action and, on result 10001, sets pendingRefresh and
     * calls loadData. That call skips the cart clear and the initialCode reload and shows a
     * progress dialog until the response arrives.
     */
    private void registerAddShoppingReceiver() {
        addShoppingReceiver = new AddShoppingReceiver();
        addShoppingReceiver.setOnAddShoppingListener(new AddShoppingReceiver.OnAddShoppingListener() {
            @Override
            public void onAddShopping(int result) {
                if (result == 10001) {
                    pendingRefresh = true;
                    loadData();// 重新加载
                }
            }
        });
        IntentFilter filter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        registerReceiver(addShoppingReceiver, filter);
    }

    // 从数据集中找到初始的code是哪个按钮
    private int[] findCategoryIndexes(String targetCode, List<CategoryInfoNew.Categories> categoriesList) {
        // Returns {group, child}. {-1, -1} means an empty code or no match, {i, -1} a top-level
        // match, and {i, j} a child match. A group's own code is tested before its children and
        // the first match in list order wins.
        int[] result = new int[]{-1, -1};
        if (!TextUtils.isEmpty(targetCode)) {
            for (int i = 0; i < categoriesList.size(); i++) {// 一级菜单
                List<CategoryInfoNew.Children> children = categoriesList.get(i).children;
                if (targetCode.equals(categoriesList.get(i).code)) {
                    result[0] = i;
                    return result;
                }
                if (children != null && children.size() > 0) {
                    for (int j = 0; j < children.size(); j++) {// 二级菜单
                        if (targetCode.equals(children.get(j).code)) {
                            result[0] = i;
                            result[1] = j;
                            return result;
                        }
                    }
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Replaces the right pane with a new fragment for key; a null or empty key leaves the current
     * fragment in place.
     */
    public void showCategory(String key) {
        if (!TextUtils.isEmpty(key)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flRightCategoryContainer, createCategoryFragment(key)).commit();
        }
    }

    @Override
    protected void loadData() {
        // The extras are read again on each load, so a refresh after adding to cart uses the same
        // service mode and lifeId as the first load.
        isService = getIntent().getBooleanExtra("is_service", false);
        lifeId = getIntent().getStringExtra("lifeId");
        // On a load that is not a refresh after adding to cart, a non-empty lifeId clears the cart
        // on the server first; both the response and any error are ignored.
        if (!TextUtils.isEmpty(lifeId) && !pendingRefresh) {
            requestQueue.add(LifeOrderRequests.clearCart(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // do nothing
                }
            }, getToken(), lifeId, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        }
        // Only the first load sends the page-view code and takes initialCode from the "code"
        // extra; a refresh keeps the previous selection.
        if (!pendingRefresh) {// 点击初次加载的记录
            AppNavigator.requestByCode("SC_FLSY", requestQueue);
            initialCode = getIntent().getStringExtra("code");
        } else {
        	progressDialog.show(this);
            // 订单添加商品完成後，不再記錄
        }

        // Service mode requests life categories for lifeId with the token from getToken(); shop
        // mode uses the application's stored token. Both use the "CategoryActivity" tag.
        if (isService) {
            requestQueue.add(ApiRequestFactory.newLifeCategoryRequest(categoryCallback, getToken(), lifeId, "CategoryActivity"));
        } else {
            requestQueue.add(ApiRequestFactory.newCategoryRequest(categoryCallback, ZaishenghuoApplication.instance.getToken(), "CategoryActivity"));
        }
    }

    @Override
    protected View createCustomView() {
        View view = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.activity_base_custom_title_new,
                null, false);
        categoryContainer = (RelativeLayout) view.findViewById(R.id.rlCategoryContainer);
        rightBackLayout = (RelativeLayout) view.findViewById(R.id.rlRightBack);
        searchEdit = (EditText) view.findViewById(R.id.etSearch);
        searchTopView = (TextView) view.findViewById(R.id.tvSearchTop);
        shopCartLayout = (RelativeLayout) view.findViewById(R.id.rlShopCart);
        productCountView = (TextView) view.findViewById(R.id.tvProductCount);

        goDownButton = (ImageButton) view.findViewById(R.id.ibtnGoDownCategory);
        

        productCountView.setVisibility(View.GONE);
        rightBackLayout.setOnClickListener(this);
        searchTopView.setOnClickListener(this);
        shopCartLayout.setOnClickListener(this);
        return view;
    }

    /**
     * Values above 99 show "99+", 1..99 show the number, and zero or less hides the badge; for
     * example 150 gives "99+" and 7 gives "7".
     */
    public void setCartCount(int count) {
        if (count > 0 && count > 99) {
            productCountView.setVisibility(View.VISIBLE);
            productCountView.setText("99+");
        } else if (count > 0) {
            productCountView.setVisibility(View.VISIBLE);
            productCountView.setText(count + "");
        } else if (count <= 0) {
            productCountView.setVisibility(View.GONE);
            productCountView.setText("");
        }
    }

    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.activity_category,
                null, false);
        initLeftCategory();
        onRefresh();
        refreshCartAndHint();

        loadData();
        if(!isService){
        	loadTelShopping();
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlRightBack:
                onBackPressed();
                break;
            case R.id.tvSearchTop:
                // 跳转到搜索页面
                AppNavigator.requestByCode("FLSY_SEARCH", requestQueue);
                Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                // Both puts use the key "search_hint", and Intent keeps the last value put, so
                // SearchActivity receives seoKeyword.
                if (searchEdit.getHint() != null && !TextUtils.isEmpty(searchEdit.getHint().toString())) {
                    intent.putExtra("search_hint", searchEdit.getHint().toString());
                }
                if (isService) {
                    intent.putExtra("lifeId", lifeId);
                }
                intent.putExtra("search_hint", seoKeyword);
                startActivity(intent);
                break;
            case R.id.rlShopCart:
                // The cart needs a login; service mode opens the service cart for lifeId, shop
                // mode the shopping cart.
                if (isLoggedIn()) {
                    if (isService) {
                        AppNavigator.requestByCode("FLSY_CART", requestQueue);
                        Intent serviceintent = new Intent(CategoryActivity.this, ServiceCarActivityNew.class);
                        serviceintent.putExtra("lifeId", lifeId);
                        startActivity(serviceintent);
                    } else {
                        AppNavigator.requestByCode("FLSY_CART", requestQueue);
                        Intent shopIntent = new Intent(CategoryActivity.this, ShoppingCartActivity.class);
                        startActivity(shopIntent);
                    }
                } else {
                    startActivity(new Intent(CategoryActivity.this, LoginAcitivty.class));
                }
                break;
            case R.id.btnCallPhone:
                // Fetches a phone number and places the call with ACTION_CALL; an exception from
                // startActivity, such as a missing call permission, is swallowed so the screen
                // stays open. On failure the obj.point value is shown as a toast.
                requestQueue.add(LifeOrderRequests.obtainMobile(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonNewJson json = JsonParser.parseAs(response, CommonNewJson.class);
                        if (json != null) {
                            if (json.success) {
                                try {
                                    Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + json.obj.mobile));
                                    startActivity(intent2);
                                } catch (Exception e) {
                                }
                            } else {
                                ToastUtils.showToast(CategoryActivity.this, String.valueOf(json.obj.point));
                            }
                        }
                    }
                }, getToken(), restoreButtonsErrorListener));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels only requests tagged "CategoryActivity", which are the category requests, then
        // unregisters the receiver. An exception from unregistering is ignored so that
        // super.onDestroy still runs.
        requestQueue.cancelAll("CategoryActivity");
        if (addShoppingReceiver != null) {
            try {
                unregisterReceiver(addShoppingReceiver);
                addShoppingReceiver = null;
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
        // The null check keeps a second receiver from being registered on each resume, since the
        // field stays set until onDestroy.
        if (addShoppingReceiver == null) {
            registerAddShoppingReceiver();
        }
    }
}
