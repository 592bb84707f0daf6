/*
 * Hosts a BridgeWebView for the URL passed in the "code" extra. It registers page-callable
 * handlers for image preview, payment and sharing. onCreate reads the extras and builds the
 * collections, initViews configures the WebView, and loadInitialUrl rewrites the URL and hands it
 * to AppNavigator. Later link clicks go through BridgeWebClient to AppNavigator and are recorded
 * in history, while titleByUrl keeps page titles so going back can restore the title. onResume
 * reloads the page on return, except after a page-triggered action or while a pending cart visit
 * closes the screen. onActivityResult reloads with a token for certain request codes.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.JsShareJson;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ShareHelper;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.views.SwipeRefreshLayoutForWeb;
import com.brabera.zaishengzhan.views.TitleBar;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewActivity extends BaseActivity {

    private BridgeWebView webView;
    /**
     * url is the raw "code" extra, rewritten by loadInitialUrl. onKeyDown checks whether the
     * current page still contains it. title is the fallback shown when a page reports no title.
     */
    private String url,title;
    /**
     * Link used by the share button. loadInitialUrl sets it once, only if it is still empty.
     */
    private String shareUrl;
    /**
     * Assigned only in loadInitialUrl, for network or file URLs. reloadWithToken builds its reload
     * URL from it.
     */
    private String currentUrl;
    private boolean isGreen = false;
    /**
     * True when the initial URL is a product URL. onResume combines it with cartPending.
     */
    private boolean isDetailPage = false;
    /**
     * Taken from the "type" extra and passed to every AppNavigator.handleUrlLoading call. The
     * value 101 changes how the back key behaves.
     */
    private int type = 0;
    private Intent pendingIntent = null;
    //记录用户前进后退的步骤
    private ArrayList<String> history;
    /**
     * Maps a page URL to the last title received for it. restoreTitleFromHistory uses it to
     * restore the title.
     */
    private HashMap<String,String> titleByUrl;
    private boolean reloadPending = false;
    private SwipeRefreshLayoutForWeb swipeRefreshLayout;
    private boolean loaded = false;
    //right button
    private final int shareRequestCode = 1001;
    private boolean isService;
    /**
     * Each non-empty page title is shown and stored under the WebView's current URL, for later
     * back navigation.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                titleBar.setCenterTitle(title);
                titleByUrl.put(webView.getUrl(),title);
            } else {
                // Falls back to the activity's own title field, or to the app name if that is
                // blank.
                if(FormatUtils.isBlank(WebViewActivity.this.title))
                    titleBar.setCenterTitle(getString(R.string.app_name));
                else
                    titleBar.setCenterTitle(WebViewActivity.this.title);
            }
        }
    };

    /**
     * Only shareRequestCode shows a button: a share icon that shares shareUrl. Hiding clears the
     * image with 0.
     */
    private void setRightButton(boolean show, int requestCode) {
        if (!show) {
            titleBar.setRightImage(0);
        } else {
            switch (requestCode) {
                case shareRequestCode:
                    titleBar.setRightImage(R.drawable.image_icon_title_share);
                    titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
                        @Override
                        public void onClick() {
                            // The visible center title is reused as the brand text and joined with
                            // the free_shipping string.
                            String brand = titleBar.getCenterTitleText();
                            ShareHelper.getInstance(WebViewActivity.this).shareWithResImage(getString(R
                                            .string.app_name), brand + getString(R.string
                                            .free_shipping), shareUrl,
                                    R.drawable.logo);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    }

    private boolean isProductUrl(String url) {
        // Plain substring test. For example, ".../product/content/12" matches. A null or empty URL
        // is never a product URL.
        return !TextUtils.isEmpty(url) && (url.contains("detail") || url.contains("product/content"));
    }


    /**
     * 是否处理了 Js接口
     */
    private boolean jsActionHandled = false;

    /**
     * 初始化界面
     */
    private void initViews() {
        initTitleBar();
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                // Mirrors the simple back path: step back and restore the previous title, or close
                // when there is no history.
                if (webView.canGoBack()) {
                    webView.goBack();
                    restoreTitleFromHistory();
                } else {
                    finish();
                }
            }
        });

        if (isGreen) {
        }
        swipeRefreshLayout = (SwipeRefreshLayoutForWeb) findViewById(R.id.swipe_container);

        webView = (BridgeWebView) findViewById(R.id.webContent);
        // The bridge client is required so the bridge library sees page messages before the app's
        // own routing.
        webView.setWebViewClient(new BridgeWebClient (webView));
        webView.setWebChromeClient(chromeClient);
        webView.setDefaultHandler(new DefaultHandler ());
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each reload fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        // These names must match what the page's scripts call through the bridge.
        webView.registerHandler ("showBigImageFromJs",imageHandler);
        webView.registerHandler ("showPayDialog",payHandler);
        webView.registerHandler("shareFromJs", shareHandler);

        //设置加载进度条颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R
                .color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // onPageFinished stops the spinner after this reload completes.
                webView.reload();
            }
        });

        // onCreate still continues to loadInitialUrl after this, which does nothing for an empty
        // url.
        if (FormatUtils.isBlank(url))
            finish();

    }

    public class BridgeWebClient extends BridgeWebViewClient {

        public BridgeWebClient (BridgeWebView webView) {
            super (webView);
        }


        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // The share button is recomputed from the finished page's actual URL, which covers
            // redirects and back steps.
            swipeRefreshLayout.setRefreshing (false);
            updateRightButton ();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // If the super call returns true, the bridge library has consumed the URL as a
            // message, and the app's routing is skipped.
            if (!super.shouldOverrideUrlLoading(view,url) && url != null && !"".equals(url)) {
                DebugLog.logError("---Override---",url);
                // Opening the cart while logged out sets cartPending. On return, onResume closes
                // the screen if it was opened on a product page.
                if(url.contains("cart/list.jhtml") && !isLoggedIn()){

                    cartPending = true;
                }

                // In service mode URLs are routed without a history entry or a share-button
                // update.
                if(isService){
                    AppNavigator.handleUrlLoading(WebViewActivity.this, (WebView) webView, url, type, requestQueue);
                }else {
                    history.add(url);
                    // The share button is updated only when AppNavigator did not handle the URL
                    // itself.
                    if(!AppNavigator.handleUrlLoading(WebViewActivity.this, webView, url, type, requestQueue)) {
                        if (isProductUrl(url)) {
                            setRightButton(true, shareRequestCode);
                        } else {
                            setRightButton(false, 0);
                        }
                    }

                }
            }
            // Returning true means the WebView never loads the clicked URL by itself. What
            // AppNavigator.handleUrlLoading did above is the only follow-up.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so that page is not shown.
            handler.cancel();
        }
    }

    private void updateRightButton () {
        if (isProductUrl(webView.getUrl())) {
            setRightButton(true, shareRequestCode);
        } else {
            setRightButton(false, 0);
        }
    }

    /**
     * 从历史记录中恢复标题
     */
    private void restoreTitleFromHistory () {
        // Pops the page being left, then shows the title stored for the new last entry. Example:
        // history [A, B, C] becomes [A, B], and B's title is shown. If the pop leaves history
        // empty, get(-1) throws, the catch swallows it, and the title stays unchanged.
        try {
            if (!history.isEmpty()) {
                history.remove(history.size() - 1);
                Set<Map.Entry<String, String>> entrys = titleByUrl.entrySet();
                Iterator it = entrys.iterator();
                while(it.hasNext()){
                    Map.Entry<String, String> entry = (java.util.Map.Entry<String, String>) it
                            .next();
                    String key = entry.getKey();

                    if(key.equals(history.get(history.size() - 1))){
                        titleBar.setCenterTitle(entry.getValue());
                    }

                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * 重新携带Token加载url
     */
    private void reloadWithToken() {
        // Steps back once if it can, then reloads currentUrl with the token added. Example:
        // "x?access_token=&a=1" becomes "x?access_token=<token>&quanpicha=<value>&a=1". A URL with
        // no "?" and none of these keys is not reloaded.
        reloadPending = true;
        if (webView.canGoBack()) {
            webView.goBack();
            restoreTitleFromHistory();
            updateRightButton();
        }
        // A trailing "access_token=" only needs the token and the quanpicha value appended.
        if (currentUrl.endsWith("access_token=")) {
            webView.loadUrl(currentUrl + getToken() + "&quanpicha=" + ApiConfig.getQuanpichaToken());
        } else {
            if (currentUrl.contains("access_token")) {
                // String.replace changes every "access_token=" occurrence, not only the first.
                String url = currentUrl.replace("access_token=", "access_token=" + getToken() +
                        "&quanpicha=" + ApiConfig.getQuanpichaToken());
                webView.loadUrl(url);
            } else {
                if (currentUrl.contains("quanpicha")) {
                    webView.loadUrl(currentUrl + "&access_token=" + getToken());
                } else if (currentUrl.contains("?")) {
                    if (currentUrl.endsWith("?")) {
                        webView.loadUrl(currentUrl + "access_token=" + getToken() + "&quanpicha=" +
                                ApiConfig.getQuanpichaToken ());
                    }else {
                        webView.loadUrl(currentUrl + "&access_token=" + getToken() + "&quanpicha=" +
                                ApiConfig.getQuanpichaToken());
                    }
                }
            }
        }
        AppNavigator.broadcastAddToCar(this);
    }

    /**
     * 第一次加载Url
     */
    public void loadInitialUrl() {
        // Product URLs get shareUrl from the raw url before auth params are added. Other URLs
        // compute shareUrl with the auth params included.
        if (!TextUtils.isEmpty(url)) {
            if (isProductUrl(url)) {
                if (TextUtils.isEmpty(shareUrl)){
                    shareUrl = ApiConfig.resolveShopRootUrl(url);
                }
                isDetailPage = true;
                url = ApiConfig.resolveShopRootUrl(ApiConfig.appendAuthParams(url));
                setRightButton(true,shareRequestCode);
            } else {
                if (TextUtils.isEmpty(shareUrl)){
                    shareUrl = ApiConfig.resolveImageUrl(ApiConfig.appendAuthParams(url), false);
                }
                isDetailPage = false;
                // file URLs keep their path unchanged. Only other URLs are resolved through
                // resolveImageUrl.
                if(!url.startsWith("file://")){
                    url = ApiConfig.resolveImageUrl (ApiConfig.appendAuthParams(url), false);
                }
                setRightButton(false,0);
            }

            //处理一般URL
            if (URLUtil.isNetworkUrl(url) || url.startsWith("file://")) {
                currentUrl = url;
                if (AppNavigator.handleUrlLoading(this, webView, url, type, requestQueue)) {
                    finish();
                }
            } else if (url.matches("[0-9]+")) {
                //处理仅商品编号URL
                webView.loadUrl(ApiConfig.resolveShopUrl("product/detail.do") + "?code=" + url);
            }
            //将加载的url，放入历史记录中
            history.add(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.logDebug("WebViewActivity", "onCreate");

        setContentLayout(R.layout.activity_market_web, false);
        //取出Intent中传入的参数
        url = getIntent().getStringExtra("code");
        title =  getIntent().getStringExtra("title");
        isGreen = getIntent().getBooleanExtra("isGreen", false);
        type = getIntent().getIntExtra("type", 0);
        isService = getIntent().getBooleanExtra("is_service",false);
        // Both collections must exist before initViews and loadInitialUrl, because the callbacks
        // they set up write into them.
        titleByUrl = new HashMap<>();
        history = new ArrayList<>();
        initViews();
        // This stops the onResume that follows creation from reloading the page just loaded.
        firstResume = true;
        loadInitialUrl();
    }

    @Override
    public void finish() {
        ((ViewGroup) WebViewActivity.this.getWindow().getDecorView()).removeAllViews();
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 100, 101, 103 and 1 reload with the token. Any other RESULT_OK closes the screen.
        // Non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                reloadWithToken();
            } else if (requestCode == 101) {
                reloadWithToken();
            } else if (requestCode == 103) {
                reloadWithToken();
            } else if (requestCode == 1) {
                reloadWithToken();
            }else {
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("WebViewActivity", "onDestroy");
        if (webView != null) {
            // The view is detached from its parent before destroy is called.
            UiUtils.removeFromParent(webView);
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean booleans = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While the current page still contains the initial url, back closes the screen. For
            // type 101, reaching a "homeAppliancesBrands.jsp?" page broadcasts and closes.
            // Otherwise back steps through the WebView history. The key is always consumed.
            if (webView.getUrl() != null && !webView.getUrl().contains(url)) {
                if (type == 101) {
                    if (webView.getUrl() != null && !webView.getUrl().contains("homeAppliancesBrands.jsp?")) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            restoreTitleFromHistory();
                            updateRightButton();
                        } else {
                            finish();
                        }
                    } else {
                        AppNavigator.broadcastAddToCar(this);
                        finish();
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        restoreTitleFromHistory();
                        updateRightButton();
                    } else {
                        AppNavigator.broadcastAddToCar(this);
                        finish();
                    }
                }
            } else {
                finish();
            }
            booleans = true;
        } else {
            booleans = super.onKeyDown(keyCode, event);
        }
        return booleans;
    }

    /**
     * firstResume skips the reload on the first onResume. cartPending records a logged-out cart
     * visit.
     */
    private boolean firstResume = false;
    private boolean cartPending = false;

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebug ("WebViewActivity", "onResume");
        // If an intent is waiting, it is started and this screen closes.
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            finish();
        }



        // On a later resume, a pending cart visit from a product page closes the screen. Otherwise
        // the page reloads, unless a bridge action just ran, in which case that one reload is
        // skipped and the flag is reset.
        if (!firstResume) {
            if (cartPending && isDetailPage) {
                cartPending = false;
                finish();
            } else {
                if(!jsActionHandled) {
                    webView.reload();
                }else {
                    jsActionHandled = false;
                }
            }
        }
        firstResume = false;


    }


    /**
     * Created while the activity is constructed on the main thread, so the runnables posted below
     * run there.
     */
    private Handler handler = new Handler ();
    private BridgeHandler imageHandler = new BridgeHandler () {

        @Override
        public void handler (String data, CallBackFunction callback) {
            // Set so the resume after the preview screen does not reload the page.
            jsActionHandled = true;

            // Empty data gives null, and the posted runnable then does nothing.
            final JsShareJson shareJson = !TextUtils.isEmpty(data) ? JsonParser.parseAs(data,
                    JsShareJson.class) : null;

            handler.post (new Runnable () {
                @Override
                public void run () {

                    if(shareJson != null &&  !FormatUtils.isListEmpty(shareJson.images)) {
                        // Opens the preview at the index the page supplies in imgPosition.
                        AppNavigator.previewImagesAtPosition (WebViewActivity.this,shareJson.images,shareJson.imgPosition);
                    }

                }
            });

        }
    };
    private BridgeHandler shareHandler = new BridgeHandler() {

        @Override
        public void handler(String data, CallBackFunction callback) {
            jsActionHandled = true;

            final JsShareJson shareJson = !TextUtils.isEmpty(data) ? JsonParser.parseAs(data,
                    JsShareJson.class) : null;

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (shareJson != null) {
                        ShareHelper.getInstance (WebViewActivity.this).shareWithImageUrl(shareJson.title,
                                shareJson.shareContent,shareJson.path,shareJson.imgUrl);
                    }


                }
            });

        }
    };
    private BridgeHandler payHandler = new BridgeHandler() {

        @Override
        public void handler(String data, CallBackFunction callback) {
            this.jsCallback = callback;
            jsActionHandled = true;
            // The progress dialog stays up until paySuccess or payFail dismisses it.
            progressDialog.show(WebViewActivity.this);

            final JsShareJson shareJson = !TextUtils.isEmpty(data) ? JsonParser.parseAs(data,
                    JsShareJson.class) : null;

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (shareJson != null) {
                        // payType 3 pays with WeChat using the whole parameters object. payType 2
                        // pays with Alipay using only parameters.order. Other values start no
                        // payment.
                        if (shareJson.payType == 3) {
                            OrderApi.payWithWeixin(WebViewActivity.this, shareJson.parameters,
                                    payListener);

                        } else if (shareJson.payType == 2) {
                            OrderApi.payWithAlipay(WebViewActivity.this, shareJson.parameters.order,
                                    payListener);
                        }
                    }
                }
            });

        }

        public CallBackFunction jsCallback;

        private PayResultListener payListener = new PayResultListener() {

            @Override
            public void paySuccess() {

                progressDialog.dismissDialog();

                ToastUtils.showToastById (WebViewActivity.this, R.string.pay_success);


                // Tells the page to run its "paySucGoto" handler with "1". Clearing the WebView
                // history afterwards keeps back from returning to pages before the payment.
                WebViewActivity.this.webView.callHandler("paySucGoto", "1", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
                WebViewActivity.this.webView.clearHistory();




            }

            @Override
            public void payFail() {

                progressDialog.dismissDialog();
                ToastUtils.showToastById (WebViewActivity.this, R.string.pay_fail);


                // The failure path calls the page's "payFailGoto" handler with "2" and also clears
                // the WebView history.
                WebViewActivity.this.webView.callHandler("payFailGoto", "2", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });





                WebViewActivity.this.webView.clearHistory();


            }
        };

        ;

    };
};
