/*
 * Shows one category's products in a SuperListView inside the LoadingPager, with an optional
 * banner header and a footer holding either recommended products or a no-more note. loadData reads
 * the fragment arguments and requests the current page. successListener and listErrorListener then
 * branch on isRefreshing and isLoadingMore to replace the list, append to it, or, on the first
 * load, store the result in data and set the pager to SUCCEED. The pager then calls
 * createContentView, which builds the header, footer and adapter from data, so data must be set
 * first. Pull-to-refresh goes back to page 1, and load-more raises the page while hasMore is true.
 */
package com.brabera.zaishengzhan.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.CategoryProductAdapter;
import com.brabera.zaishengzhan.adapter.CategoryRecommendAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.CategoryRightProduct;
import com.brabera.zaishengzhan.data.json.categoryRightProductSuper;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.RollViewPager;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

/**
 * 商品列表Fragment
 */
public class CategoryRightFragment extends PagerFragment implements SuperListView.OnLoadMoreListener,
        SuperListView.OnRefreshListener {

    private CategoryProductAdapter productAdapter;
    private CategoryRecommendAdapter recommendAdapter;
    
    private SuperListView listView;
    private View headView;
    private View footView;
    private TextView footTitleText;
    private TextView noMoreTip;
    private CustomGridView4ScrollView footGridView;
    
    /**
     * The first successful response; header, footer and list setup all read it when the pager
     * builds the content view.
     */
    private CategoryRightProduct data;
    /**
     * The product adapter's backing list: a refresh clears and refills it, a load-more appends to
     * it, and either one is followed by notifyDataSetChanged.
     */
    private ArrayList<CategoryRightProduct.Products> products;
    private ArrayList<CategoryRightProduct.Banners> banners;
    private ArrayList<CategoryRightProduct.Products> recommendProducts;
    /** 是否滚动加载        */
    private boolean isLoadingMore = false;
    /**页码         */
    private int page = 1;
    /**
     * Taken from each response's has_more; it decides whether load-more runs and which footer
     * updateFooter shows.
     */
    private boolean hasMore = false;
    
    private String categoryNumber;
    /**
     * A refresh replaces this with the response's recommendation or null, while a load-more only
     * replaces it when the response has one.
     */
    private CategoryRightProduct.Recommend recommend;
    private String lifeId;
    /**
     * Read from the arguments on every load; it picks the request type, the banner navigation and
     * the adapters' service mode.
     */
    private boolean isService;
    /**
     * Read from the arguments only on a first load, and kept through refresh and load-more; when
     * it is empty, loadData sets the pager to ERROR.
     */
    private String code;
    
    
    /**
     * Inflates the header and footer and, only when data has banners, puts a RollViewPager in the
     * header and adds the header to the list; the footer is added later by updateFooter. It then
     * resets the list's refresh and load-more states and registers this fragment for both. data
     * and banners must be set before this runs.
     */
    private void initHeadAndFoot(LayoutInflater inflater){
    	//headview
    	headView = inflater.inflate(R.layout.fragment_category_right_headview, null, false);
    	FrameLayout advLayout = (FrameLayout) headView.findViewById(R.id.flCategoryBanner);
      //footview
        footView = inflater.inflate(R.layout.fragment_category_right_footview, null,false);
        footTitleText = (TextView) footView.findViewById(R.id.tvFootRecommend);
        noMoreTip = (TextView) footView.findViewById(R.id.tvNoMoreTip);
        footGridView = (CustomGridView4ScrollView) footView.findViewById(R.id.gvFootrecommendProduct);
        
      //add banner view
        banners.clear();
        if (null != data.banners && data.banners.size()>0) {
        	banners.addAll(data.banners);
        	advLayout.addView(new RollViewPager(activity, banners, new RollViewPager.OnBannerClickListener() {
				@Override
				public void onBannerClick(CategoryRightProduct.Banners banner, int index) {
					// Each click first calls requestByCode with "FLSY_BANNER" plus the category
					// number plus the index, so category "12" and index 0 give "FLSY_BANNER120",
					// then copies the banner's fields into a Banner for navigation.
					AppNavigator.requestByCode("FLSY_BANNER"+categoryNumber+index, requestQueue);
					Banner bannerTemp = new Banner();
					bannerTemp.setVersion_type(banner.version_type);
                    bannerTemp.setItem_param(banner.item_param);
                    bannerTemp.setItem_type(banner.item_type);
                    bannerTemp.setTitle(banner.title);
					bannerTemp.setImage(banner.image);
					// Service categories open the banner through the service-specific navigator
					// call, and others through the general one.
					if (isService) {
						AppNavigator.openBannerService(activity, bannerTemp);
					} else {
						AppNavigator.openBanner(activity, bannerTemp);
					}
				}
			}).getView());
    		// The header is added before setupList attaches the adapter.
    		listView.addHeaderView(headView);
        } 
        listView.refreshComplete();
        listView.loadMoreComplete();
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
    }
    
	private void initLists() {
		products = new ArrayList<>();
		recommendProducts = new ArrayList<>();
		banners = new ArrayList<>();
	}
	
	/**
	 * Fills the list from the first response: it takes has_more and any recommendation, and
	 * creates the product adapter only when data has products. The adapter gets the service mode,
	 * lifeId, category number and queue before it is attached, and then the footer is built.
	 */
	private void setupList() {
		listView.setLoadingText(getString(R.string.category_loading_text));
		hasMore = data.has_more;
		if (data.recommend != null) {
			recommend = data.recommend;
		}
		//add products
		if (null != data.products && data.products.size()>0) {
			products.addAll(data.products);
			productAdapter = new CategoryProductAdapter(activity, products);
			productAdapter.setService(isService);
			productAdapter.setLifeId(lifeId);
			productAdapter.setCategoryNumber(categoryNumber);
			productAdapter.setRequestQueue(requestQueue);
			listView.setAdapter(productAdapter);
		}
		//add recommend product 
		updateFooter();
	}
	
    private Response.Listener<String> successListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// A blank response is handled as a failed request.
			if (!FormatUtils.isBlank(response)) {
				categoryRightProductSuper pSuper = JsonParser.parseAs(response,
						categoryRightProductSuper.class);
				CategoryRightProduct product = null;
				if (pSuper != null) 
					product = pSuper.obj;
				// A response with no products moves the pager to the EMPTY state on the first load
				// or a refresh; on load-more it ends paging instead.
				if (product  != null && null != product.products && product.products.size()>0) {
                    // Refresh: closes the dialog opened by loadData, replaces the list contents,
                    // clears the recommendation when the response has none, and resets the list's
                    // load-more flag so paging can start again from page 1.
                    if (isRefreshing) {
                    	loadingDialog.dismissDialog();
                    	listView.refreshComplete();
                        hasMore = product.has_more;
                        if (product.recommend != null) {
                        	recommend = product.recommend;
                        } else {
                        	recommend = null;
                        }
                        isRefreshing = false;
                        products.clear();
                        products.addAll(product.products);
                        listView.resetLoadMoreFlag();
                        updateFooter();
                        productAdapter.notifyDataSetChanged();
                    } else if (isLoadingMore) {
                    	// Load-more: appends the page and, when has_more is false, turns off
                    	// further load-more so no request is made past the last page.
                    	listView.loadMoreComplete();
                        hasMore = product.has_more;
                        if (!hasMore) {
                        	listView.disableLoadMore();
                        }
                        isLoadingMore = false;
                        if (product.recommend != null) {
                        	recommend = product.recommend;
                        } 
                        products.addAll(product.products);
                        updateFooter();
                        productAdapter.notifyDataSetChanged();
                        
                    } else {
                    	// First load: the response is stored and SUCCEED makes the pager build the
                    	// content view from it.
                    	data = product;
                    	loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
                    }
                } else if (isLoadingMore) {
                	// An empty page while loading more ends paging: hasMore becomes false, and the
                	// footer switches to the recommendation or the no-more note.
                	isLoadingMore = false;
                	listView.loadMoreComplete();
                	hasMore = false;
                	listView.disableLoadMore();
                	updateFooter();
                } else {
                	if (isRefreshing) {
                		isRefreshing = false;
                		loadingDialog.dismissDialog();
                		listView.refreshComplete();
                	}
                	loadingPager.setState(LoadingPager.LoadingState.EMPTY, 10);
                }
			} else {
				// Passing null runs the same flag-based rollback as a network failure, including
				// lowering the page when loading more.
				listErrorListener.onErrorResponse(null);
			}
		}
	};
	
	/**
	 * Removes the footer first so it is never added twice, then adds it back only when paging is
	 * over. With an even, non-zero number of recommended products, such as 4, it shows the
	 * recommendation title and a grid of them; with 3, or with no recommendation, it shows the
	 * no-more note instead. While hasMore is true, no footer is shown.
	 */
	private void updateFooter() {
		recommendProducts.clear();
		listView.removeFooterView(footView);
		if (!hasMore && recommend != null && recommend.products != null && recommend.products.size()>0 && recommend.products.size()%2 == 0) {
	        	footTitleText.setText(recommend.title);
	        	recommendProducts.addAll(recommend.products);
	        	// A new adapter is built on every update over the same recommendProducts list,
	        	// which was cleared at the top.
	        	recommendAdapter = new CategoryRecommendAdapter(activity,recommendProducts);
	        	recommendAdapter.setCategoryNumber(categoryNumber);
	        	recommendAdapter.setService(isService);
	        	recommendAdapter.setLifeId(lifeId);
	        	recommendAdapter.setRequestQueue(requestQueue);
	        	footGridView.setAdapter(recommendAdapter);
	        	listView.addFooterView(footView);
        } else if (!hasMore) {
        	noMoreTip.setVisibility(View.VISIBLE);
        	listView.addFooterView(footView);
        	
        }
    }
    
    private Response.ErrorListener listErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			DebugLog.logDebug("CategoryRightFragment", "数据加载失败");
            // 请求失败时 区分加载更多/下拉刷新/首次加载
            if (isLoadingMore) {
                isLoadingMore = false;
                // This undoes the increment made in onLoadMore: a failed request for page 3 leaves
                // page at 2, so the next load-more asks for page 3 again.
                page = page - 1;
                ToastUtils.showToast(activity, activity.getString(R.string.app_loading_failed));
                listView.loadMoreComplete();
            } else if (isRefreshing) {
                isRefreshing = false;
                ToastUtils.showToast(activity, activity.getString(R.string.app_loading_failed));
                loadingDialog.dismissDialog();
                listView.refreshComplete();
            } else {
            	// Only a first load puts the pager into ERROR; failures during refresh or
            	// load-more keep the current list and show a toast.
            	loadingPager.setState(LoadingPager.LoadingState.ERROR);
            }
        }
	};

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		// Order matters here: initLists creates the lists that initHeadAndFoot clears and fills,
		// and initHeadAndFoot creates footView before setupList calls updateFooter.
		listView = (SuperListView) inflater.inflate(R.layout.fragment_category_right, null);
		initLists();
		initHeadAndFoot(inflater);
		setupList();
		return listView;
	}

	@Override
	protected void loadData() {
		// isService and lifeId are read from the arguments on every call, because refresh and
		// load-more also go through this method.
		isService = getArguments().getBoolean("is_service");
		lifeId = getArguments().getString("lifeId");
		// A refresh shows the waiting dialog and a first load resets the page to 1, while a
		// load-more keeps the page that onLoadMore raised.
		if (isRefreshing) {
			loadingDialog.show(activity);
		} else if (!isLoadingMore) {
			page = 1;
			code = getArguments().getString("code");
			categoryNumber = getArguments().getString("category_number");
		}
		
		// With an empty code no request is sent and the pager moves to ERROR.
		if(TextUtils.isEmpty(code)){
			loadingPager.setState(LoadingPager.LoadingState.ERROR);
			return;
		}
        // 服务商品
        if (isService) {
        	// page is sent as a decimal string, for example "2". Service categories use the paged
        	// product request and others the plain one, both with the same listeners.
        	requestQueue.add(ApiRequestFactory.newMobileProductsPageRequest(successListener, ZaishenghuoApplication.instance.getToken(),
        			code, page + "", listErrorListener));
		} else {
			 requestQueue.add(ApiRequestFactory.newMobileProductsRequest(successListener, ZaishenghuoApplication.instance.getToken(),
	                    code, page + "", listErrorListener));
		}
	}
	
	@Override
    public void onRefresh() {
        // The flag is set before loadData so that it shows the dialog and keeps the current code
        // and category number.
        isRefreshing = true;
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            isLoadingMore = true;
            // The page is raised before loading; on failure it is lowered back, so a retry
            // asks for the same page.
            page = page + 1;
            listView.setSelection(listView.getBottom());
            loadData();
        } else{
        	// With no more pages, the load-more indicator is stopped and load-more is turned off,
        	// so no request is sent.
        	listView.loadMoreComplete();
            listView.disableLoadMore();
        }
        
    }
    
    @Override
    public void onDestroy() {
        DebugLog.logDebug("CategoryRightFragment", "onDestroy");
        // Cancels the queued requests that carry this tag before the fragment is torn down.
        requestQueue.cancelAll("CategoryRightFragment");
        super.onDestroy();
    }
}
