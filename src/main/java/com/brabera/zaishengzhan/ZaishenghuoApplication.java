/*
 * Application singleton that, at start-up, begins continuous location updates and initialises
 * device info, the image loader, a hot-patch check, push, a Volley queue and sharing keys. After
 * that it holds app-wide state: the token and push id kept in AppPreferences, and the city and
 * area values that screens set and read. The city and area-code getters fall back through several
 * sources in a fixed order, ending at the address list's first entry or a built-in default. A
 * patch moves from remote config to a download on a single-thread executor, then a message to
 * uiHandler, then loadPatch on the main thread. The static fields are only filled once onCreate
 * has run.
 */
package com.brabera.zaishengzhan;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.StoragePaths;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.HttpUtils;
import com.brabera.zaishengzhan.utils.ThreadPools;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;

public class ZaishenghuoApplication extends Application {

    /**
     * Set as the first step of onCreate, so it is null before then; getInstance and getApplication
     * both return it.
     */
    public static ZaishenghuoApplication instance;

    /**
     * Worked out once when the class loads, from the external storage root.
     */
    public static String picCacheDir = Environment.getExternalStorageDirectory().getPath() + "/zaishenghuo/pic/";

    // name of Glide's disk-cache folder inside the app cache directory
    public static final String cacheDirName = "zaishenghuo";

    /**
     * Created in onCreate on the main thread, so anything posted to it runs there.
     */
    private static Handler mainHandler = null;

    /**
     * Kernel thread id from Process.myTid, not Thread.getId.
     */
    private static int mainThreadId;

    private static Thread mainThread = null;

    private RequestQueue requestQueue;

    private AppPreferences prefs;

    public LocationClient locationClient;

    private boolean loggedIn = false;

    /**
     * Once markLocationDone has been called this stays true; its argument does not change the
     * value.
     */
    private boolean locationDone = false;

    private boolean pushEnabled = true;

    /**
     * Raw city from the latest location callback; getCityName may shorten it in place to a
     * matching address-list name.
     */
    private String cityName;

    /**
     * When non-blank, getCityName leaves cityName untrimmed and getAreaCode matches area names
     * against this prefix.
     */
    private String regionName;

    private String defaultAreaCode;

    private String locatedCity;

    private String localCity;

    private String selectedAreaCode;

    private PatchManager patchManager;

    private static boolean active = false;

    /**
     * When non-null, it gets an empty message 0 after every location callback.
     */
    private Handler locationHandler;

    /**
     * File name of the patch under StoragePaths.patchDir, set by checkOnlinePatch before
     * downloadPatch or loadPatch reads it.
     */
    private String patchVersionName;

    /**
     * Null until setAddressList is called; every city-to-area-code lookup checks for null first.
     */
    private ArrayList<AddressItem> addressList;

    // true while a full-screen ad dialog is showing, so a second one is not opened over it
    private static boolean adShowing = false;

    private boolean postponeAllowed = true;

    // taken at start-up, before SplashActivity clears the first-use key
    private boolean firstLaunch;

    // set when the app was started from a shared link; sent to the server as "activation"
    private boolean activated;

    private boolean areaChanged;

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static void setActive(boolean active) {
        ZaishenghuoApplication.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    // message 999 is sent once a patch download has finished
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        // Created as a field initializer while the Application is built on the main thread, so
        // loadPatch runs there even when a worker thread sends 999.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                case 999:
                    loadPatch();
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * The single-thread executor queues downloads one after another. On any exception the stack
     * trace is printed, 999 is never sent, and the patch is not loaded.
     */
    private void downloadPatch(final String url) {
        ThreadPools.getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.saveStream(HttpUtils.openUrlStream(url), StoragePaths.patchDir, patchVersionName);
                    uiHandler.sendEmptyMessage(999);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static ZaishenghuoApplication getInstance() {
        return instance;
    }

    public static ZaishenghuoApplication getApplication() {
        return instance;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    private void configureSocialPlatforms() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Trace: a missing or null patch_is_open still counts as open, because only the exact string
     * "0" stops it. patch_for_version_code must parse to the current version code, e.g. "57"
     * against version code 57. A non-numeric value throws NumberFormatException, which the catch
     * absorbs. If checkFileExists returns 0 the patch is downloaded; otherwise the stored file is
     * loaded at once.
     */
    private void checkOnlinePatch() {
        try {
            OnlineConfigAgent.getInstance().updateOnlineConfig(this);
            String patchIsOpen = OnlineConfigAgent.getInstance().getConfigParams(this, "patch_is_open");
            if (!"0".equals(patchIsOpen)) {
                String patchForVersionCode = OnlineConfigAgent.getInstance().getConfigParams(this,
                        "patch_for_version_code");
                if (!TextUtils.isEmpty(patchForVersionCode)) {
                    int patchVersionCode = Integer.parseInt(patchForVersionCode);
                    if (patchVersionCode == DeviceUtils.getVersionCode()) {
                        patchVersionName = OnlineConfigAgent.getInstance().getConfigParams(this, "patch_version_name");
                        if (FileUtils.checkFileExists(StoragePaths.patchDir, patchVersionName) == 0) {
                            String patchUrl = OnlineConfigAgent.getInstance().getConfigParams(this, "patch_url");
                            downloadPatch(patchUrl);
                        } else {
                            loadPatch();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is set up for the current version name. It loads the patches it already holds,
     * then adds the file named by patchVersionName. Any exception is caught and ignored, so a
     * failed patch leaves the app running unpatched.
     */
    private void loadPatch() {
        try {
            patchManager = new PatchManager(this);
            patchManager.init(DeviceUtils.getVersionName());
            patchManager.loadPatch();
            patchManager.addPatch(StoragePaths.patchDir + patchVersionName);
        } catch (Exception e) {

        }
    }

    /**
     * Requests high-accuracy fixes with the address included, so BDLocation.getCity has a value.
     * Each fix goes to LocationListener.
     */
    private void startLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Asks for a new fix roughly every 1000 ms for as long as the client runs.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private boolean featureEnabled = true;

    /**
     * instance is assigned first so later steps and callbacks can reach the singleton. prefs must
     * be set before firstLaunch is read and before any token or push-id method is called.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startLocation();
        initAppConfig();
        initImageLoader();
        prefs = AppPreferences.getInstance(this);
        // A missing key reads as true, so a fresh install counts as a first launch.
        firstLaunch = prefs.getBoolean("isFirstUse20170119", true);
        checkOnlinePatch();
        PushManager.getInstance().initialize(this);
        mainHandler = new Handler();
        mainThreadId = android.os.Process.myTid();
        mainThread = Thread.currentThread();
        requestQueue = Volley.newRequestQueue(this);
        configureSocialPlatforms();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * A null location leaves cityName unchanged, but locationHandler is still signalled.
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                setCityName(location.getCity());
            }
            if (locationHandler != null) {
                locationHandler.sendEmptyMessage(0);
            }
        }
    }

    private void initAppConfig() {
        DeviceUtils.init();
    }

    /**
     * Uses one download thread and an unlimited disc cache in the app disk cache directory. The
     * file count is set to 200, cached images are limited to 480x800 and stored as PNG at quality
     * 100.
     */
    private void initImageLoader() {
        File cacheDir = FileUtils.getDiskCacheDir(this);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPoolSize(1);
        config.discCache(new UnlimitedDiscCache(cacheDir));
        config.discCacheFileCount(200);
        config.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 100);
        // Connect timeout of 5000 ms and read timeout of 30000 ms.
        config.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000));

        ImageLoader.getInstance().init(config.build());
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAddressList(ArrayList<AddressItem> list) {
        addressList = list;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
    }

    /**
     * Answered from the stored token through hasToken, so a non-blank saved token counts as logged
     * in.
     */
    public boolean isLoggedIn() {
        return hasToken();
    }

    /**
     * Runs only when regionName is blank, cityName is non-blank and the list exists. Each item
     * whose areaName is a prefix of cityName replaces cityName, and the change is kept in the
     * field. Example: "Abcd" with an item "Abc" becomes "Abc". A null areaName throws inside
     * startsWith, and that item is skipped.
     */
    public String getCityName() {
        if (FormatUtils.isBlank(regionName) && !FormatUtils.isBlank(cityName) && addressList != null) {
            for (AddressItem item : addressList) {
                try {
                    if (cityName.startsWith(item.areaName)) {
                        cityName = item.areaName;
                    }
                } catch (Exception e) {
                }
            }
        }
        return cityName;
    }

    public void setRegionName(String currentAreaName) {
        regionName = currentAreaName;
    }

    public void setLocatedCity(String city) {
        this.locatedCity = city;
    }

    public void markLocationDone(boolean success) {
        locationDone = true;
    }

    public ArrayList<AddressItem> getAddressList() {
        return addressList;
    }

    public void setSelectedAreaCode(String selectedAreaCode) {
        this.selectedAreaCode = selectedAreaCode;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /**
     * Priority is located city, then local city, then getCityName (which may trim cityName), then
     * the first address item, then a string resource.
     */
    public String getDisplayCity() {
        if (!FormatUtils.isBlank(locatedCity)) {
            return locatedCity;
        }

        if (!FormatUtils.isBlank(localCity)) {
            return localCity;
        }

        if (!FormatUtils.isBlank(getCityName())) {
            return getCityName();
        }
        if (addressList != null && !addressList.isEmpty()) {
            return addressList.get(0).areaName;
        }
        return getResources().getString(R.string.beijing);

    }

    public void setLocalCity(String areaName) {
        this.localCity = areaName;
    }

    /**
     * Order is selected code, then default code, then the first item whose name starts with
     * regionName, then the first item, then "010". Example: regionName "Ab" with items ("Xy","1")
     * and ("Abc","2") returns "2".
     */
    public String getAreaCode() {
        if (!FormatUtils.isBlank(selectedAreaCode)) {
            return selectedAreaCode;
        }

        if (!FormatUtils.isBlank(defaultAreaCode)) {
            return defaultAreaCode;
        }

        if (!FormatUtils.isBlank(regionName) && addressList != null) {
            for (AddressItem item : addressList) {
                if (item.areaName != null && item.areaName.startsWith(regionName)) {
                    return item.areaCode;
                }
            }
        }

        if (addressList != null && !addressList.isEmpty()) {
            return addressList.get(0).areaCode;
        }
        return "010";

    }

    public void setDefaultAreaCode(String rawAreaCode) {
        defaultAreaCode = rawAreaCode;
    }

    public boolean isLocationDone() {
        return locationDone;
    }

    /**
     * A null list returns "010" at once. An empty cityName matches the first item, since every
     * string starts with "". A null cityName or null areaName throws inside startsWith and is
     * skipped. With no match the result comes from getAreaCode.
     */
    public String getAreaCodeForCity(String cityName) {
        if (addressList != null) {
            for (AddressItem item : addressList) {
                try {
                    if (item.areaName.startsWith(cityName)) {
                        return item.areaCode;
                    }
                } catch (Exception e) {

                }
            }

        } else {
            return "010";
        }
        return getAreaCode();
    }

    /**
     * Stores the token and also sets is_open to true.
     */
    public void saveToken(String token) {
        prefs.putBoolean("is_open", true);
        prefs.putString("token", token);
    }

    /**
     * Any token that FormatUtils.isBlank accepts counts as no token.
     */
    public boolean hasToken() {
        return !FormatUtils.isBlank(getToken());
    }

    public String getToken() {
        return prefs.getString("token");
    }

    public void savePushCid(String cid) {
        prefs.putString("sp_push_cid", cid);
    }

    /**
     * Returns a fixed marker string in place of a blank device id.
     */
    public String getDeviceId2() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String device_unique_id = tm.getDeviceId();
        return FormatUtils.isBlank(device_unique_id) ? "DEVICEID_CANNOT_GET" : device_unique_id;
    }

    public String getPushCid() {
        return prefs.getString("sp_push_cid");
    }

    /**
     * Clears the message flags, the token and UserPrefs. It also clears locatedCity, so
     * getDisplayCity falls back to the next sources.
     */
    public void logout() {
        prefs.putBoolean("newMsgFlag2", false);
        prefs.putBoolean("newNotif", false);
        prefs.putBoolean("is_open", false);
        saveToken(null);
        UserPrefs.getInstance(this).clear();
        setLocatedCity(null);
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Returns the version code as text, or "" if reading it throws.
     */
    public String getVc() {
        try {
            return String.valueOf(DeviceUtils.getVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setCanPostpone(boolean allowed) {
        postponeAllowed = allowed;
    }

    public boolean canPostpone() {
        return postponeAllowed;
    }

    public void setAreaChanged(boolean changed) {
        areaChanged = changed;
    }


}
