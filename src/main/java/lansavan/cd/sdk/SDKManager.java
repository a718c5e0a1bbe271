/*
 * Bridges a Unity game to Android platform services: Unity calls public methods on one shared
 * SDKManager, which passes work to ad, purchase, analytics, Firebase, storage, push, share and
 * vibration helpers, and reports results back through send2Unity as named messages to the Unity
 * object "(singleton)SDKManager". Call order matters: onCreate stores the activity,
 * initUnityPlayer stores the player and wires ads and analytics, and most methods return early
 * until both are present (isInitSuc). How the app was opened is recorded in LaunchType,
 * LaunchContent and the Facebook buffers, filled from the launching intent and from deferred
 * deep-link callbacks, and read back by Unity through getters. A deep link that arrives before
 * GameInitFinish is buffered and delivered at that point, and the Firestore helper is created
 * lazily by checkFirestore.
 */
package lansavan.cd.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.mopub.common.util.Json;
import com.plugin.analytics.AnalyticsControl;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lansavan.cd.sdk.firecrashlytics.FireCrashlyticsCenter;
import lansavan.cd.sdk.firestore.FirestoreCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.push.PushConst;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.wallpaper.WallPaperCenter;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.HookDetector;
import unnamed.ImageSequenceEncoder;
import unnamed.PayCallback;
import unnamed.PurchaseManager;
import unnamed.RewardVideoListener;

public class SDKManager implements UnityMethodImp {
    public AnalyticsCenter mAnalyticsCenter;

    /**
     * Threshold for isLowDevice: 2 GiB, i.e. 2 * 1024 * 1024 = 2,097,152 as an int, then times
     * 1024L gives the long 2,147,483,648. The L on the last factor matters: the product in pure
     * int arithmetic would overflow, because Integer.MAX_VALUE is 2,147,483,647.
     */
    public final long kLowDeviceMemoryMaxSize = 2 * 1024 * 1024 * 1024L;

    /*firebase*/
    public FirestoreCenter mFirestoreCenter;

    /* crashlytic */
    public FireCrashlyticsCenter mCrashlyticsCenter;

    /**
     * Created in onCreate. Its mPause flag is set by onPause and cleared by onResume, so it stays
     * null and untouched if onCreate returned early.
     */
    public OtherCenter mOtherCenter;

    /**
     * Created in onCreate and used by vibrator, which only runs after isInitSuc succeeds.
     */
    public VibratorCenter mVibratorCenter;

    /**
     * Shared instance returned by getInstance, created on the first call. The public constructor
     * can still make other instances, but Unity-facing code such as shareImage reaches this one
     * through getInstance.
     */
    public static SDKManager mSDKManager;

    /**
     * Launch source codes as set by getIntentInfo: 1 is the default when no known source is found,
     * 0 means a local push, 2 an FCM push, and 3 a deep link whose scheme and host match the
     * configured resources. GetEnterType returns it.
     */
    public int LaunchType = 1;
    /**
     * For type 3 this holds the URL-decoded deep link, and for type 0 the local push type extra.
     * An FCM launch leaves whatever value was here before.
     */
    public String LaunchContent = "";

    public Activity mUnityActivity;
    public UnityPlayer mUnityPlayer;

    /**
     * Set once by GameInitFinish. Until then getIntentInfo buffers a matching deep link in
     * mFacebookReceiveBuffer instead of sending it to Unity.
     */
    public boolean mUnityInitFlag = false;

    /**
     * Deep link kept while Unity is not ready. GameInitFinish sends it as TurnFromFbCallBack and
     * resets it to "".
     */
    public String mFacebookReceiveBuffer = "";
    /**
     * JSON snapshot of the raw, decoded and buffered forms of the last matching deep link,
     * returned by GetDetailInfoFromFacebook. It becomes "" if building it throws.
     */
    public String mFacebookReceiveOrignalData = "";
    /**
     * Deferred deep link: written by the requestDeepLink callback in InitGameSDK and by
     * getDeepLinkInfo, which then reduces it to a host or a stripped string in place.
     */
    public String mFacebookDeferredReceiveBuffer = "";

    public static final String SDKTAG = LogCenter.TAG;

    /**
     * Kept from the first initUnityPlayer call and handed to AdManager.init as the container for
     * ad views.
     */
    public RelativeLayout mUnityRelativeLayout;

    /**
     * Analytics distinct id captured in initUnityPlayer. Static, so it is readable without the
     * instance.
     */
    public static String UserID = "";

    public SDKManager() {

    }

    private void checkFirestore() {
        // The helper is built only once and only when an activity exists. Callers still null-check
        // afterwards, because before onCreate this leaves mFirestoreCenter null.
        if (mUnityActivity != null && null == mFirestoreCenter) {
            mFirestoreCenter = new FirestoreCenter(mUnityActivity);
        }
    }

    /**
     * 获取firebase 用户 id
     */
    private String getFirebaseUserUid() {
        // Returns null both when there is no signed-in user and when the uid is null or empty, so
        // callers need to test just one value.
        checkFirestore();
        if (mFirestoreCenter != null) {
            FirebaseUser firebaseUser = mFirestoreCenter.getFirebaseUser();
            if (firebaseUser != null) {
                String uid = firebaseUser.getUid();
                if (uid != null && !uid.isEmpty()) {
                    return uid;
                }
            }
        }
        return null;
    }

    public static SDKManager getInstance() {
        // Lazy creation on first use. Later calls return the same object, so state set by onCreate
        // and initUnityPlayer is visible to every caller of getInstance.
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }

    private void getIntentInfo() {
        // Reads the activity's current intent, not a passed one, so onNewIntent relies on the
        // activity's intent holding the new data. Needs both activity and player; when called from
        // initUnityPlayer before onCreate, it returns without recording anything.
        if (!isInitSuc()) {
            return;
        }
        try {
            Intent intent = mUnityActivity.getIntent();
            //when not receive intent
            if (intent == null) {
                return;
            }

            // Two kinds of launch are told apart: an intent carrying a data URI is treated as a
            // deep link, and one without is checked for push extras.
            if (intent.getData() != null) {//scheme!=null
                Uri uri = intent.getData();
                String datastring = intent.getDataString();
                if (uri == null) {
                    return;
                }

                String sIntentScheme = uri.getScheme();
                String sIntentHost = uri.getHost();
                String sIntentUriString = uri.toString();
                String sIntentDataDecoded;
                try {
                    // Decodes the whole URI string, so for example "%20" becomes a space and "%3D"
                    // becomes "=". UTF-8 is always supported, so the catch branch just keeps the
                    // raw string.
                    sIntentDataDecoded = URLDecoder.decode(sIntentUriString, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sIntentDataDecoded = sIntentUriString;
                }

                // Both scheme and host must equal, case-sensitively, the string resources looked
                // up by name at runtime. Any other URI is ignored and leaves LaunchType and
                // LaunchContent unchanged.
                if (sIntentScheme != null && sIntentScheme.equals(mUnityActivity.getResources().getString(ResourcesHelper.getStringId(mUnityActivity, "deeplink_project_scheme_name"))) &&
                        sIntentHost != null && sIntentHost.equals(mUnityActivity.getResources().getString(ResourcesHelper.getStringId(mUnityActivity, "deeplink_project_host_name")))) {
                    LaunchType = 3;
                    LaunchContent = sIntentDataDecoded;

                    // Unity already initialised: the decoded link goes straight to
                    // TurnFromFbCallBack. Otherwise it waits in the buffer for GameInitFinish.
                    if (mUnityInitFlag && sIntentDataDecoded != null && sIntentDataDecoded != "") {
                        send2Unity("TurnFromFbCallBack", sIntentDataDecoded);
                        LogCenter.e("enter from facebook--> " + sIntentDataDecoded);
                    } else {
                        // Falls back to the undecoded URI string when decoding produced nothing.
                        if (sIntentDataDecoded != null && !sIntentDataDecoded.isEmpty()) {
                            mFacebookReceiveBuffer = sIntentDataDecoded;
                        } else {
                            mFacebookReceiveBuffer = sIntentUriString;
                        }
                        LogCenter.e("enter from facebook, game not init complete--> " + sIntentDataDecoded);
                    }

                    // Collects four views of the same link (data string, URI string, decoded data
                    // string, buffer) into JSON for GetDetailInfoFromFacebook. Any failure here
                    // only empties that snapshot and does not affect the launch fields set above.
                    try {
                        Map<String, Object> originalDataMap = new HashMap<>();
                        originalDataMap.put("GetDataString", datastring);
                        originalDataMap.put("GetUriToString", sIntentUriString);
                        originalDataMap.put("GetDataStringDecoder", URLDecoder.decode(datastring));
                        originalDataMap.put("ReceiveBuffer", mFacebookReceiveBuffer);
                        mFacebookReceiveOrignalData = JSON.toJSONString(originalDataMap);
                    } catch (Exception e) {
                        mFacebookReceiveOrignalData = "";
                    }
                }
            } else {//scheme==null
                // Push launches are recognised by an extra whose value is compared with the names
                // of the PushConst.PushSource enum constants. A missing or empty extra leaves
                // LaunchType at its previous value.
                String strPushSource = intent.getStringExtra(PushConst.PUSH_FROM_KEY);
                if (strPushSource != null && !strPushSource.isEmpty()) {
                    if (strPushSource.equals(PushConst.PushSource.LocalPush.toString())) {
                        LogCenter.eTest("player coming from local push");

                        LaunchType = 0;
                        // For local pushes the push type extra becomes the launch content, and can
                        // be null if the extra is absent.
                        LaunchContent = intent.getStringExtra(PushConst.PUSH_LOCAL_TYPE_KEY);
                    } else if (strPushSource.equals(PushConst.PushSource.FcmPush.toString())) {
                        LogCenter.eTest("player coming from fcm");
                        // FCM launches set only the type, so GetEnterArgs keeps returning the
                        // previous content.
                        LaunchType = 2;
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure, such as a missing string resource, is only logged, and fields
            // already set above keep their values.
            LogCenter.e(e.getMessage());
        }
    }


    private boolean isInitSuc() {
        // Both references must be set: the activity from onCreate and the player from
        // initUnityPlayer. Most Unity-facing methods return early or return a default without
        // them.
        return mUnityActivity != null && mUnityPlayer != null;
    }

    /*request permission for other application*/
    public void ApplyStoragePermission() {
        if (!isInitSuc()) {
            return;
        }
        // The permission result arrives asynchronously and is sent as the text "true" or "false",
        // built by concatenating the boolean with "".
        StorageCenter.getPermission(mUnityActivity, is_agree -> {
            send2Unity("OnApplyStoragePermission", is_agree + "");
        });
    }

    /*check permission iff install other application*/
    public boolean CheckStoragePermission() {
        if (!isInitSuc()) {
            return false;
        }
        // Checks only WRITE_EXTERNAL_STORAGE, and returns false before initialisation rather than
        // throwing.
        return Tools.checkPermission(mUnityActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void ClosePush() {
        if (!isInitSuc()) {
            return;
        }
        try {
            // A failure while cancelling is printed and swallowed, and the log line below runs
            // either way.
            NotificationCenter.ClosePush(mUnityActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogCenter.i("close cur push message");
    }

    /**
     * 普通内购 成功后启动
     * @param iapId
     */
    public void DoOrder(String iapId) {
        // The false flag marks a one-time product. Unlike most methods there is no init check, so
        // this works whenever PurchaseManager itself is ready.
        PurchaseManager.handlePurchaseResult(iapId, false);
        LogCenter.i("do order from normal product: " + iapId);
    }

    /**
     * 订阅内购  调用此接口成功后调起
     * @param iapId
     */
    public void DoOrderSub(String iapId) {
        // The true flag marks a subscription product. Otherwise this behaves like DoOrder.
        PurchaseManager.handlePurchaseResult(iapId, true);
        LogCenter.i("do order from sub product: " + iapId);
    }

    public void ForceExit() {
        // Ends the process immediately with status 0.
        System.exit(0);
    }

    /*unity InitCallBack*/
    public void GameInitFinish() {
        if (!isInitSuc()) {
            return;
        }
        // The flag is set before the buffer is flushed, so any deep link handled afterwards by
        // getIntentInfo goes straight to Unity instead of being buffered again.
        mUnityInitFlag = true;
        if (mFacebookReceiveBuffer != null && mFacebookReceiveBuffer != "") {
            send2Unity("TurnFromFbCallBack", mFacebookReceiveBuffer);
            mFacebookReceiveBuffer = "";
        }

        AdManager.onGameInit();
    }

    /**
     * @param runImagePath  图片的路径
     * @param runSavePath   保存到本地的绝对路径
     * @param runFrameRate  帧率
     * @param videoFileName 保存到本地的视频名称
     */
    public void GenerateVideoUnity(final String runImagePath, final String runSavePath, final int runFrameRate,
                                   final String videoFileName) {
        if (!isInitSuc()) {
            return;
        }
        // Encoding runs inside ImageSequenceEncoder. OnFinish maps errCode 0 to "1" (success) and
        // any other code to "0" for OnCreateVideoResult, and progress is sent as String.valueOf of
        // the float, for example 0.5f becomes "0.5".
        ImageSequenceEncoder.getInstance().startEncode(mUnityActivity, runImagePath, runSavePath, runFrameRate,
                videoFileName, new ImageSequenceEncoder.EncodeCallback() {
                    @Override
                    public void OnFinish(int errCode, String path) {
                        String encodeStatus = errCode == 0 ? "1" : "0";
                        send2Unity("OnCreateVideoResult", encodeStatus);
                        LogCenter.i("generate video info: =" + path);
                    }

                    @Override
                    public void OnProgress(float progress) {
                        final String progressStr = String.valueOf(progress);
                        if (progressStr != null && !progressStr.isEmpty()) {
                            send2Unity("OnCreateVideoProgress", progressStr);
                        }
                    }
                });
        LogCenter.i("generate video");
    }

    /*get app version name*/
    public String GetAppVersion() {
        // Returns "" before initialisation and the literal "empty" when the version name is null
        // or empty, so Unity can tell the two cases apart.
        if (!isInitSuc()) {
            return "";
        }
        String versionName = Tools.getAppVersionName(mUnityActivity);
        if (versionName == null || versionName.isEmpty()) {
            versionName = "empty";
        }
        return versionName;
    }

    public String GetAvailablePath() {
        // Needs no initialisation. Returns the primary external storage root only when its state
        // is MEDIA_MOUNTED, and "" when it is not mounted or the check throws.
        String sdDir = "";
        try {
            // 判断sdcard是否已被挂住
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory().getPath();//获取跟目录
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdDir;
    }

    public String GetDetailInfoFromFacebook() {
        return mFacebookReceiveOrignalData;
    }

    /*get open mode*/
    public String GetEnterArgs() {
        return LaunchContent;
    }

    /*get open mode*/
    public int GetEnterType() {
        return LaunchType;
    }

    public String GetFbBuffer() {
        return mFacebookReceiveBuffer;
    }

    /**
     * 获取剩余内存空间大小 (Bytes)
     */
    public long GetFreeMemorySpace() {
        // Returns -1 before initialisation or on failure, otherwise the system's available RAM in
        // bytes from ActivityManager.MemoryInfo.availMem.
        long freeMemorySize = -1;
        if (isInitSuc()) {
            try {
                ActivityManager mgr = ((ActivityManager) mUnityActivity.getSystemService(Context.ACTIVITY_SERVICE));
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                mgr.getMemoryInfo(info);
                freeMemorySize = info.availMem;
            } catch (Exception e) {
                LogCenter.e(e.getMessage());
            }
        }

        return freeMemorySize;
    }

    /**
     * 获取剩余本地储存大小(Byte)
     */
    public long GetFreeStorageSpace() {
        // Measures free bytes on the data partition. It stays -1 below API 18 (JELLY_BEAN_MR2),
        // where getAvailableBytes does not exist, and when anything throws, since Throwable is
        // caught.
        long freeStorageSize = -1;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeStorageSize = stat.getAvailableBytes();
            }
        } catch (Throwable e) {
            LogCenter.e(e.getMessage());
        }
        return freeStorageSize;
    }

    /**
     * 获取内购的价格描述
     *
     * @param iapIds         内购的产品 id
     * @param iapSubscribeIds 内购的订阅 id
     */
    public void GetIapPrice(String iapIds, String iapSubscribeIds) {
        // Both id strings must be non-empty, or nothing is queried. Each is split on commas, for
        // example "gem_1,gem_2" becomes [gem_1, gem_2], and the prices come back later through
        // onRequestProducts as OnIapPrice.
        if (iapIds != null && !iapIds.isEmpty() && iapSubscribeIds != null && !iapSubscribeIds.isEmpty()) {
            ArrayList<String> productList = new ArrayList<>(Arrays.asList(iapIds.split(",")));
            ArrayList<String> productSubList = new ArrayList<>(Arrays.asList(iapSubscribeIds.split(",")));
            if (productList.size() > 0 || productSubList.size() > 0) {
                LogCenter.i("request products price: " + iapIds +
                        "\nrequest sub product price: " + iapSubscribeIds);

                PurchaseManager.queryProducts(productList, productSubList);
            }
        }
    }

    /**
     * 获取手机 安卓 的版本号
     */
    public String GetOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /*获取已订阅的 商品*/
    public void GetOwnedProducts() {
        try {
            // getAllPurchases runs on a new plain thread, so GetOwnedProductsSuc and its
            // send2Unity call run on that thread, not the UI thread.
            new Thread(() -> GetOwnedProductsSuc(PurchaseManager.getAllPurchases())).start();
            LogCenter.i("get sub products information");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 回调
    public void GetOwnedProductsSuc(ArrayList<String> restoreList) {
        // Each purchase entry is parsed as JSON, and its productId is quoted and collected.
        // ArrayList.toString then gives a list such as "['sub_a', 'sub_b']". An empty or null
        // list, or a parse failure, sends whatever was collected so far, down to "[]".
        ArrayList<String> subProducts = new ArrayList<>();
        /*parse sub iap*/
        try {
            if (restoreList.size() != 0) {
                for (String str : restoreList) {
                    Map<String, String> map = Json.jsonStringToMap(str);
                    if (map.containsKey("productId")) {
                        subProducts.add(String.format("'%s'", map.get("productId")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        send2Unity("OnQuerySubsProductsFinish", subProducts.toString());
        try {
            LogCenter.i("getOwnedProductsSuc: " + subProducts.size() + ", \n" + JSON.toJSONString(restoreList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*get reward video info*/
    public String GetRewardVideoReadyInfo() {
        // Joins the ready reward-video ids with commas, for example [1, 3] gives "1,3", and an
        // empty list gives "".
        ArrayList<Integer> readyList = AdManager.getRewardVideoReadyIds();
        String resultStr = "";
        for (int i = 0; i < readyList.size(); i++) {
            resultStr += readyList.get(i).toString();
            if (i != readyList.size() - 1) {
                resultStr += ",";
            }
        }
        return resultStr;
    }

    public String GetSDKVersion() {
        // Returns "Unknown" before initialisation or when the package info cannot be read.
        // Otherwise it returns the app's manifest meta-data string under the key shown, which is
        // null when that key is absent.
        if (!isInitSuc()) {
            return "Unknown";
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = mUnityActivity.getPackageManager()
                    .getApplicationInfo(mUnityActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "Unknown";
        if (appInfo != null) {
            version = appInfo.metaData.getString("vvvvvvvv");
        }
        return version;
    }

    public String GetSignature() {
        // Returns "" before initialisation and in debuggable builds, so the signature is only
        // computed for release builds.
        if (!isInitSuc()) {
            return "";
        }
        if (Tools.isApkInDebug(mUnityActivity)) {
            return "";
        }
        return AppUtils.getAppSignature(mUnityActivity);
    }

    public String GetUserId() {
        // Distinct id from AnalyticsControl, the same value initUnityPlayer stores in UserID. It
        // is logged with eTest before being returned.
        if (!isInitSuc()) {
            return "";
        }
        String userId = AnalyticsControl.getUserDistinctId(mUnityActivity);
        LogCenter.eTest(userId);
        return userId;
    }

    /*hidden all ad screen*/
    public void HiddenAllAds() {
        AdManager.hideAllAds();
    }

    /*hidden banner*/
    public void HiddenBottomADBannar() {
        AdManager.hideBottomBanner();
    }

    /*hidden banner*/
    public void HiddenNativeADBannar() {
        AdManager.hideNativeBanner();
    }

    /**
     * 初始化配置信息的回调
     */
    public String InitGameSDK() {
        // Initialises purchases and installs the listener that turns payment outcomes into Unity
        // messages: PaySuc or PayFailed with the text, or PayCanceled. Empty success or failure
        // text is only logged. It also asks for a deferred deep link, and always returns "".
        if (!isInitSuc()) {
            return "";
        }
        PurchaseManager.init(mUnityActivity);
        PurchaseManager.setListener(new PayCallback() {
            @Override
            public void onConfigData(String str) {
            }

            @Override
            public void onConfigDataFailed(String str) {
            }

            @Override
            public void onPaySuccess(final String str) {
                if (str != null && !str.isEmpty()) {
                    LogCenter.eTest("Pay suc: " + str);
                    send2Unity("PaySuc", str);
                } else {
                    LogCenter.e("paySuc callback arg is error");
                }
            }

            @Override
            public void onPayFailed(final String msg) {
                if (msg != null && !msg.isEmpty()) {
                    LogCenter.eTest("Pay failed: " + msg);
                    send2Unity("PayFailed", msg);
                } else {
                    LogCenter.e("payFailed callback arg is error");
                }
            }

            @Override
            public void onPayCancel() {
                send2Unity("PayCanceled");
            }

            @Override
            public void onOrderUploaded() {
            }

            @Override
            public void onOrderUploadedFailed() {
            }

            @Override
            public void onQuerySubsProducts(ArrayList<String> subProducts) {
            }

            /*查询  无订阅的 商品*/
            @Override
            public void onRequestProducts(ArrayList<String> products) {
                // Joins product price entries with the separator "pcolorprice", for example ["A",
                // "B"] gives "ApcolorpriceB". An empty list sends "".
                String resultStr = "";
                for (int i = 0; i < products.size(); i++) {
                    resultStr += products.get(i);
                    if (i != products.size() - 1) {
                        resultStr += "pcolorprice";
                    }
                }
                send2Unity("OnIapPrice", resultStr);
                LogCenter.i("get products price: " + JSON.toJSONString(products));
            }
        });

        PurchaseManager.isReady();

        // The callback stores the raw value s, but what it forwards to Unity is
        // AnalyticsControl.getDeepLink(), and only when that is non-empty. getDeepLinkInfo later
        // reads the stored value.
        AnalyticsControl.requestDeepLink(mUnityActivity, s -> {
            mFacebookDeferredReceiveBuffer = s;
            String deepLink = AnalyticsControl.getDeepLink();
            if (deepLink != null && !deepLink.isEmpty()) {
                send2Unity("DeferredDeepLinkCall", deepLink);
            }
            LogCenter.i("deeplink callback: " + s);
        });
        return "";
    }

    /*inquery banner is suc*/
    public boolean IsBannerSuc() {
        return AdManager.isBannerReady();
    }

    public boolean IsHook() {
        // Reports true (hooked) before initialisation and false in debuggable builds. Only release
        // builds after init run the HookDetector check.
        if (!isInitSuc()) {
            return true;
        }
        if (Tools.isApkInDebug(mUnityActivity)) {
            return false;
        }
        return HookDetector.isHooked(mUnityActivity);
    }

    /*check is out-of-the applicatio*/
    public boolean IsInstallApp(String packageName) {
        // False before initialisation, without asking the package manager.
        return isInitSuc() && AppUtils.isPackageInstalled(mUnityActivity, packageName);
    }

    /**
     * inquery interstitialAd is suc
     */
    public boolean IsInterstitialADSuc(String type) {
        // The literal text "null" selects the generic interstitial check, and any other text is
        // looked up as an ad type. A Java null would throw on equals.
        if (!type.equals("null"))
            return AdManager.isAdReady(type);
        else
            return AdManager.isInterstitialAvailable();
    }

    public boolean IsNativeBannerSuc() {
        return AdManager.isNativeBannerReady();
    }

    /*inquery rewardVideo is suc*/
    public boolean IsRewardVideoSuc(String type) {
        // Same rule as IsInterstitialADSuc: the text "null" selects the generic reward check.
        if (!type.equals("null"))
            return AdManager.isAdReady(type);
        else
            return AdManager.isRewardAvailable();
    }

    public void Log(String message) {
        if (!isInitSuc()) {
            return;
        }
        LogCenter.eTest(message);
    }

    /**
     * @param pushTitle   通知的标题
     * @param pushMessage 通知的消息
     * @param intervalH   x小时后,
     */
    public void OpenPush(String pushTitle, String pushMessage, float intervalH) {
        // Hours are converted to seconds before scheduling, for example 1.5 hours gives 5400
        // seconds. A zero or negative interval schedules nothing, and a scheduling failure is
        // printed and swallowed.
        if (!isInitSuc()) {
            return;
        }
        if (intervalH > 0) {
            float openTime = intervalH * 60 * 60;
            try {
                NotificationCenter.OpenPush(mUnityActivity, openTime, pushTitle, pushMessage);
                LogCenter.eTest(String.format("create normal push message after %f hours", openTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* open facebook url use app or http page */
    public void OpenUrl(String urlParam) {
        if (!isInitSuc()) {
            return;
        }
        Intent i = null;
        String urlStr = urlParam;
        try {
            mUnityActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            urlStr = "fb://page/" + urlParam;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            LogCenter.e("used one");
        } catch (Exception e) {
            urlStr = "https://www.facebook.com/" + urlParam;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            LogCenter.e("used two");
        }
        mUnityActivity.startActivity(i);
        LogCenter.e("call by native");
    }

    //unity调用支付--普通商品单次消费
    public void PurchaseProductWithIndentifier(String productKey, String IAPKey, String signKey, float priceUSD, float priceVNDChanged) {
        // The false flag marks a one-time purchase. Any exception while starting it is reported to
        // Unity as PayCanceled, so Unity gets the same message as a user cancel.
        try {
            PurchaseManager.startPurchase(productKey, false, IAPKey, signKey, priceUSD, priceVNDChanged);
            LogCenter.i("pay normal product: " + productKey);
        } catch (Exception e) {
            send2Unity("PayCanceled");
        }
    }

    //unity调用支付--订阅商品
    public void PurchaseProductWithIndentifierSub(String productKey, String IAPKey, String signKey, float priceUSD, float priceVNDChanged) {
        // Subscription purchase, with the same PayCanceled report on failure.
        try {
            PurchaseManager.startPurchase(productKey, true, IAPKey, signKey, priceUSD, priceVNDChanged);
            LogCenter.i("pay sub product: " + productKey);
        } catch (Exception e) {
            send2Unity("PayCanceled");
        }
    }

    /**
     * 保存图片到相册
     *
     * @param imgPath
     */
    public void SavePicture(String imgPath) {
        // The helper's error code is forwarded unchanged as text to
        // OnSaveToPhotoAlbumResultMessage.
        if (!isInitSuc()) {
            return;
        }
        StorageCenter.saveImageToGallery(mUnityActivity, imgPath, errCode -> {
            send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(errCode));
        });
    }

    /**
     * 保存视频到相册
     * @param videoPath
     */
    public void SaveVideo(String videoPath) {
        // The result is translated for Unity: errCode 1 sends an empty string, and any other code
        // sends "2".
        if (!isInitSuc()) {
            return;
        }
        StorageCenter.saveVideoToGallery(videoPath, mUnityActivity, errCode -> {
            send2Unity("OnSaveVideoToAlbumResultMessage", errCode == 1 ? "" : "2");
        });
    }

    public void SendAnalyticsEvent(String eventKey, String eventValue) {
        // No init check. The JSON value is converted to a Bundle for Firebase, and when that
        // conversion yields null only the Firebase event is skipped. The sendEvent call below
        // always receives the raw string.
        Bundle fbBundle = Tools.jsonString2Bundle(eventValue);
        if (fbBundle != null) {
            AnalyticsControl.sendFirebaseEvent(eventKey, fbBundle);
        }
        AnalyticsControl.sendEvent(eventKey, eventValue);
        LogCenter.eTest("ThinkingAnalytics", String.format("key = %s, value = %s", eventKey, eventValue));
    }

    /* open a mail chooser with address, subject and body filled in */
    public void SendAndroidEMail(String address, String subject, String body) {
        // Builds a send intent with recipient, subject and body, and wraps it in a chooser titled
        // "Please select a mail type". FLAG_ACTIVITY_NEW_TASK goes on the chooser, and a failure
        // to start it is printed and ignored.
        if (!isInitSuc()) {
            return;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        Intent selectorIntent = Intent.createChooser(emailIntent, "Please select a mail type");
        selectorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mUnityActivity.startActivity(selectorIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SendLaunchEvent(String eventKey) {
        if (!isInitSuc()) {
            return;
        }
        // The debug-only log lets event names be checked in development builds. The event itself
        // goes to Firebase, AppsFlyer and Facebook with no parameters.
        if (Tools.isApkInDebug(mUnityActivity)) {
            LogCenter.i("UnityEventSend_Put: ", "EventName=" + eventKey);
        }
        AnalyticsControl.sendFirebaseEvent(eventKey, null);
        AnalyticsControl.sendAppsFlyerEvent(mUnityActivity, eventKey, null);
        AnalyticsControl.sendFacebookEvent(eventKey, null);
    }

    /**
     * type:
     * 0:set, 1:add, 2:setOnce
     */
    public void SendProperty(String propertyName, String propertyValue, int propertyType) {
        if (!isInitSuc()) {
            return;
        }
        if (Tools.isApkInDebug(mUnityActivity)) {
            LogCenter.i("UnityEventSend_Property: ", "PropertyName=" + propertyName
                    + ", PropertyValue=" + propertyValue
                    + ", PropertyType=" + propertyType);
        }
        // Type 0 sets the property, type 1 adds the value parsed by Integer.valueOf (so "5" adds
        // 5, and non-numeric text throws NumberFormatException to the caller), and type 2 sets it
        // only once. Any other type does nothing.
        switch (propertyType) {
            case 0:
                AnalyticsControl.setUserProperty(mUnityActivity, propertyName, propertyValue);
                break;
            case 1:
                AnalyticsControl.setAddedProperty(mUnityActivity, propertyName, Integer.valueOf(propertyValue));
                break;
            case 2:
                AnalyticsControl.setOnceProperty(mUnityActivity, propertyName, propertyValue);
                break;
        }
    }

    //send purchase event
    public void SendPurchaseEvent(double price, String currency, String productId) {
        if (!isInitSuc()) {
            return;
        }
        AnalyticsControl.sendPurchaseEvent(mUnityActivity, price, currency, productId);
    }

    public void SendUnityException(String condition, final String stackTrace, final String exceptionType, final String exceptionDetail) {
        // mCrashlyticsCenter is created only in initUnityPlayer, so reports sent before then are
        // dropped silently. Errors from the reporter are logged, not thrown back to Unity.
        if (mCrashlyticsCenter != null) {
            try {
                mCrashlyticsCenter.send2Crashlytics(condition, stackTrace, exceptionType, exceptionDetail);
            } catch (Exception e) {
                LogCenter.e(e.getMessage());
            }
        }
    }

    public void SendUnityExceptionBatch(final String params) {
        // Batch form of SendUnityException, with the same drop-before-init and log-on-error
        // behaviour.
        if (mCrashlyticsCenter != null) {
            try {
                mCrashlyticsCenter.send2CrashlyticsBatch(params);
            } catch (Exception e) {
                LogCenter.e(e.getMessage());
            }
        }
    }

    public void SetPersonalizedAds(boolean isPersonalized) {
        // Calls the one-argument AdManager.init with the personalisation choice, separate from the
        // three-argument init made in initUnityPlayer.
        AdManager.init(isPersonalized);
    }

    /**
     * 设置壁纸
     *
     * @param imgPath
     * @return
     */
    public boolean SetWallPaper(String imgPath) {
        // Returns false for a null or empty path, before initialisation, or when WallPaperCenter
        // throws. Otherwise it returns the helper's own result.
        if (isInitSuc() && imgPath != null && !imgPath.equals("")) {
            try {
                return WallPaperCenter.SetWallPaper(imgPath, mUnityActivity);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 底部 横幅广告
     *
     * @param type
     */
    public void ShowBottomADBannar(String type) {
        // No init check; the type string is passed to AdManager unchanged.
        AdManager.showBottomBanner(type);
        LogCenter.i("show banner");
    }


    /*
     * show interstitialAD
     * */
    public void ShowInterstitialAD(String type, int direct, int sceneId) {
        // The text "null" shows the default interstitial and ignores direct and sceneId. Other
        // types pass all three values on.
        if (!type.equals("null")) {
            AdManager.showInterstitial(type, direct, sceneId);
        } else {
            AdManager.showDefaultInterstitial();
        }
        LogCenter.i("show interstitialAD: " + type);
    }

    /**
     * 原生 横幅广告
     *
     * @param type
     */
    public void ShowNativeADBannar(String type) {
        AdManager.showNativeBanner(type);
        LogCenter.i("Show NativeBanner!");
    }

    //直传
    public void ShowRewardVideo(String args) {
        // The text "null" plays the default reward video. Completion or failure comes back later
        // through the RewardVideoListener set in initUnityPlayer.
        if (!args.equals("null")) {
            AdManager.showRewardVideo(args);
        } else {
            AdManager.showDefaultRewardVideo();
            LogCenter.i("TTTT", args);
        }
        LogCenter.i("play reward video");
    }

    public void ShowSystemMsgWindow(String title, String msg) {
        // Shows msg only, as a short Toast, and title is not used. Does nothing before
        // initialisation.
        if (!isInitSuc()) {
            return;
        }
        // display a message
        Toast toast = Toast.makeText(mUnityActivity, msg, Toast.LENGTH_SHORT);
        toast.show();
        LogCenter.i("call system window: " + msg);
    }

    public void TurnToRate() {
        if (!isInitSuc()) {
            return;
        }
        String packageName = mUnityActivity.getPackageName();
        try {
            mUnityActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            mUnityActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // this method c# call java
    public boolean WriteFile(String path, String content) {
        // Needs no initialisation and returns whatever Tools.write2File reports.
        return Tools.write2File(path, content);
    }


    public String getDeepLinkInfo() {

        if (!isInitSuc()) {
            return "";
        }
        String defResult = "";
        String deeplinkUrl = AnalyticsControl.getDeepLink();
        if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
            mFacebookDeferredReceiveBuffer = deeplinkUrl;
        }
        if (mFacebookDeferredReceiveBuffer != null && !mFacebookDeferredReceiveBuffer.isEmpty()) {

            try {
                defResult = URLDecoder.decode(mFacebookDeferredReceiveBuffer, "utf-8");
            } catch (UnsupportedEncodingException e) {
                defResult = mFacebookDeferredReceiveBuffer;
                e.printStackTrace();
            }

            Uri linkData = Uri.parse(defResult);
            if (linkData == null || linkData.getHost() == null || linkData.getHost().isEmpty()) {
                String packageName = mUnityActivity.getPackageName();
                if (packageName != null && !packageName.isEmpty()) {
                    String pckStr = packageName + "://";
                    // When there is no host and no package prefix, the stored value stays as it
                    // was and is not replaced by the decoded text.
                    if (defResult.contains(pckStr)) {
                        mFacebookDeferredReceiveBuffer = defResult.replace(pckStr, "");
                    }
                }
            } else {
                mFacebookDeferredReceiveBuffer = linkData.getHost();
            }

        }

        LogCenter.i("deeplink message: " + mFacebookDeferredReceiveBuffer);
        return mFacebookDeferredReceiveBuffer;
    }

    public void getDeviceId() {
        // Fetches the advertising id off the main thread. Any Play Services or IO failure leaves
        // adInfo null, and the NullPointerException from getId is then caught and replaced by a
        // random UUID. The id is only logged, never returned or sent to Unity.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... urls) {
                LogCenter.i("start get deviceId");
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mUnityActivity);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String id = null;
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    id = UUID.randomUUID().toString();
                    LogCenter.i("get ad from uuid");
                }
                return id;
            }


            @Override
            public void onPostExecute(String id) {
                LogCenter.i("deviceId: " + id);
            }
        }.execute();
    }

    public void getFirebaseDocData(final String userKey, final String keyValue) {
        // Needs a signed-in Firebase user with a non-empty uid. The reply to OnGetStoreData is
        // JSON with fireKey and fireFlag, plus fireData when found: "Failed" for a null snapshot,
        // and an empty fireData map for a missing document.
        if (!isInitSuc()) {
            return;
        }
        LogCenter.i("get FireBase Doc Data key: " + keyValue);
        String firebaseUserUid = getFirebaseUserUid();
        if (firebaseUserUid == null) {
            LogCenter.e("getFirebaseDocData failed: UserId is empty");
            return;
        }
        mFirestoreCenter.getDocumentInfo(userKey, getFirebaseUserUid(), documentSnapshot -> {
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("fireKey", keyValue);
            if (documentSnapshot != null) {
                dataMap.put("fireFlag", "Success");
                if (documentSnapshot.exists()) {
                    // With an empty key the whole document is returned, and a Timestamp under
                    // "time" is replaced by its seconds as text, for example 1700000000 seconds
                    // gives "1700000000". A "time" value of another type would fail the cast.
                    if (keyValue == null || keyValue.isEmpty()) {
                        Map<String, Object> dataValue = documentSnapshot.getData();
                        if (dataValue != null) {
                            Timestamp value = (Timestamp) dataValue.get("time");
                            if (value != null) {
                                String val = String.format("%s", value.getSeconds());
                                if (dataValue.containsKey("time")) {
                                    dataValue.put("time", val);
                                }
                            }
                            dataMap.put("fireData", dataValue);
                        }
                    } else {
                        // With a key, only that field is returned. If the field is absent, the
                        // reply has fireFlag Success but no fireData.
                        Object dataValue = documentSnapshot.get(keyValue);
                        if (dataValue != null) {
                            dataMap.put("fireData", dataValue);
                            dataMap.put("fireFlag", "Success");
                        }
                    }
                } else {
                    dataMap.put("fireData", new HashMap<String, Object>());
                }
            } else {
                dataMap.put("fireFlag", "Failed");
            }
            String userInfo = JSON.toJSONString(dataMap);
            send2Unity("OnGetStoreData", userInfo);
            LogCenter.eTest("receive firebase data: " + userInfo);
        });
    }

    public void getLoginUserInfo() {
        // Sends "" to OnGetUserInfo when there is no Firebase user. Otherwise it sends JSON with
        // name, uid, photo, LoginResult and LoginPlatform "Unknown", or LoginResult "Failed" if
        // filling the object throws.
        if (!isInitSuc()) {
            return;
        }
        String strResult = "";
        checkFirestore();
        if (mFirestoreCenter != null) {
            FirebaseUser firebaseUser = mFirestoreCenter.getFirebaseUser();
            if (firebaseUser != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("UserName", firebaseUser.getDisplayName());
                    jsonObject.put("UserId", firebaseUser.getUid());
                    jsonObject.put("UserPhoto", firebaseUser.getPhotoUrl());
                    jsonObject.put("LoginResult", "Success");
                    jsonObject.put("LoginPlatform", "Unknown");
                    // FirestoreCenter.IsGetLogin is static, so the analytics user id is set from
                    // here only on the first successful call in the process.
                    if (!FirestoreCenter.IsGetLogin) {
                        if (mFirestoreCenter.getFirebaseUser() != null) {
                            FirestoreCenter.IsGetLogin = true;
                            AnalyticsControl.setUserId(mUnityActivity, firebaseUser.getUid());
                        }
                    }
                } catch (Exception ex) {
                    try {
                        jsonObject.put("LoginResult", "Failed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ex.printStackTrace();
                }
                strResult = jsonObject.toString();
                LogCenter.eTest("login user info: " + JSON.toJSONString(jsonObject));
            }
        }
        send2Unity("OnGetUserInfo", strResult);
    }

    public Activity getUnityActivity() {
        return mUnityActivity;
    }

    public Class<?> getUnityPlayerActivityClass() {
        // Resolves the class named "<package>.UnityPlayerActivity" by reflection. Returns null
        // when there is no activity, no package name, or no such class.
        if (mUnityActivity != null) {
            String pkName = mUnityActivity.getPackageName();
            if (pkName != null && !pkName.isEmpty()) {
                String target = String.format("%s.UnityPlayerActivity", pkName);
                try {
                    return Class.forName(target);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return null;
    }

    public void initUnityPlayer(@NonNull UnityPlayer unityPlayer, RelativeLayout unityRelativeLayout) {
        // The first non-null values are kept. Later calls do not replace the player or the layout.
        if (mUnityRelativeLayout == null) {
            mUnityRelativeLayout = unityRelativeLayout;
        }
        if (mUnityPlayer == null) {
            mUnityPlayer = unityPlayer;
        }

        // Runs after the player is stored because getIntentInfo needs both activity and player.
        // This is where the launching intent is first read.
        getIntentInfo();

        AdManager.init(mUnityActivity, mUnityRelativeLayout, true);
        // Turns reward video outcomes into Unity messages: failure sends onVideoFailed and
        // completion sends onVideoComplete. Readiness is only logged.
        AdManager.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void rewardVideoFailed() {
                send2Unity("onVideoFailed");
                LogCenter.i("play reward video failed");
            }

            @Override
            public void rewaredVideoReady() {
                LogCenter.i("reward video ready");
            }

            @Override
            public void rewaredVideoCompleted() {
                send2Unity("onVideoComplete");
                LogCenter.i("play reward video complete");
            }
        });

        // Forwards the ad server config to Unity as GetAdServerConfig whenever AdManager reports
        // it and it is non-empty.
        AdManager.setConfigListener(() -> {
            String adConfig = AdManager.getAdConfig();
            if (adConfig != null && !adConfig.isEmpty()) {
                send2Unity("GetAdServerConfig", adConfig);
                LogCenter.i("receive config: " + adConfig);
            }
        });

        UserID = AnalyticsControl.getUserDistinctId(mUnityActivity);
        mAnalyticsCenter = new AnalyticsCenter();

        mAnalyticsCenter.initAnalytics(mUnityActivity);

        // Creating this enables SendUnityException and SendUnityExceptionBatch, which drop reports
        // until this point.
        mCrashlyticsCenter = new FireCrashlyticsCenter();
    }

    public boolean isLowDevice() {

        // Android 7.0 (API 24, N) and older always count as low. Newer devices count as low when
        // total RAM is at most 2,147,483,648 bytes, so exactly 2 GiB counts as low. Any failure,
        // such as a missing activity, gives false.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
            return true;
        }
        try {
            ActivityManager activityManager = ((ActivityManager) mUnityActivity.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return info.totalMem <= kLowDeviceMemoryMaxSize;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return false;
    }

    public void loginFacebook(String resultDelegateName) {
        // The reply to OnLoginResultMessage always carries Reason and LoginPlatform "Facebook". On
        // success it adds name, uid, photo URL and LoginResult Success and sets the analytics user
        // id, and otherwise sets LoginResult Failed.
        if (!isInitSuc()) {
            return;
        }
        checkFirestore();
        if (mFirestoreCenter != null) {
            mFirestoreCenter.loginFacebook((user, errorMessage) -> {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Reason", errorMessage);
                jsonObject.put("LoginPlatform", "Facebook");
                try {
                    if (user != null) {
                        jsonObject.put("UserName", user.getDisplayName());
                        jsonObject.put("UserId", user.getUid());
                        jsonObject.put("UserPhoto", user.getPhotoUrl().toString());
                        jsonObject.put("LoginResult", "Success");
                        AnalyticsControl.setUserId(mUnityActivity, user.getUid());
                    } else {
                        jsonObject.put("LoginResult", "Failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send2Unity("OnLoginResultMessage", jsonObject.toString());
                if (user != null) {
                    LogCenter.eTest("UserId: " + user.getUid());
                    LogCenter.eTest("ProviderId: " + user.getProviderId());
                }
            });
        }
    }

    public void loginGoogle(String resultDelegateName) {
        // Same reply shape and analytics update as loginFacebook, with LoginPlatform "Google".
        if (!isInitSuc()) {
            return;
        }
        checkFirestore();
        if (mFirestoreCenter != null) {
            mFirestoreCenter.loginGoogle((user, errorMessage) -> {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Reason", errorMessage);
                jsonObject.put("LoginPlatform", "Google");
                try {
                    if (user != null) {
                        jsonObject.put("UserName", user.getDisplayName());
                        jsonObject.put("UserId", user.getUid());
                        jsonObject.put("UserPhoto", user.getPhotoUrl().toString());
                        jsonObject.put("LoginResult", "Success");
                        AnalyticsControl.setUserId(mUnityActivity, user.getUid());
                    } else {
                        jsonObject.put("LoginResult", "Failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send2Unity("OnLoginResultMessage", jsonObject.toString());
                if (user != null) {
                    LogCenter.eTest("UserId: " + user.getUid());
                    LogCenter.eTest("ProviderId: " + user.getProviderId());
                }
            });
        }
    }

    /**
     * Passes every activity result to purchases, Firebase and sharing, each of which picks its own
     * request codes. checkFirestore creates the Firebase helper if the activity is already known.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseManager.onActivityResult(requestCode, resultCode, data);
        checkFirestore();
        if (mFirestoreCenter != null) {
            mFirestoreCenter.onActivityResult(requestCode, resultCode, data);
        }
        ShareCenter.onActivityResult(requestCode, resultCode, data);
        LogCenter.i(String.format("onActivityResult: code=%s, result=%s", requestCode, resultCode));
    }

    /**
     * A null activity is only logged and stores nothing, so isInitSuc stays false and most methods
     * keep returning early.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            LogCenter.e("Init SDKManager Failed!");
            return;
        }
        mUnityActivity = activity;
        // The log switch is set from the activity before the helpers below are created.
        LogCenter.autoSetSwitch(mUnityActivity);

        mOtherCenter = new OtherCenter();
        mOtherCenter.preventFreeze(mUnityActivity);

        mVibratorCenter = new VibratorCenter();

    }

    @Override
    public void onNewIntent(Intent intent) {
        getIntentInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // storage permission request code
        if (requestCode == StorageCenter.REQUEST_EXTERNAL_STORAGE) {
            // An empty result means the request was cancelled, which counts as a denial.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Only the first grant result is read. Denial or cancellation reports -1 to both
                // StorageCenter and ShareCenter, and a grant reports 1.
                StorageCenter.checkStoragePermissionResult(-1);
                ShareCenter.checkStoragePermissionResult(-1);
            } else {
                StorageCenter.checkStoragePermissionResult(1);
                ShareCenter.checkStoragePermissionResult(1);
            }
        }
        LogCenter.i(String.format("onRequestPermissionsResult: code=%s, result=%s", requestCode, grantResults));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onTrimMemory() {
        // Forwarded to Unity only after initialisation, with an empty payload.
        if (isInitSuc()) {
            send2Unity("OnApplicationReceiveTrimMemory");
        }
    }

    @Override
    public void onLowMemory() {
        if (isInitSuc()) {
            send2Unity("OnApplicationReceiveMemoryWarning", "");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onPause() {
        // Pause state is recorded on OtherCenter when it exists, and AnalyticsControl is told
        // either way.
        if (mOtherCenter != null) {
            mOtherCenter.mPause = true;
        }
        AnalyticsControl.onPause();
    }

    @Override
    public void onResume() {
        if (mOtherCenter != null) {
            mOtherCenter.mPause = false;
        }
        AnalyticsControl.onResume();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Tells analytics about the destroy and releases the purchase connection.
        AnalyticsControl.onDestroy();
        PurchaseManager.release();
    }

    public void send2Unity(@NonNull String functionName, @NonNull String data) {
        // Messages are dropped while no player is stored. The player object itself is not used,
        // since UnitySendMessage is static and always targets the same Unity object name.
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", functionName, data);
        }
    }

    public void send2Unity(@NonNull String functionName) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", functionName, "");
        }
    }

    public void shareImage(String imgPath) {
        // Does nothing before initialisation or for an empty path. Only a failure to start sharing
        // is reported here, as "0" to OnSharePictureResult.
        if (isInitSuc()) {
            if (imgPath != null && !imgPath.isEmpty()) {
                try {
                    ShareCenter.shareNativeImage(mUnityActivity, imgPath);
                    LogCenter.i("share imgPath: " + imgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    getInstance().send2Unity("OnSharePictureResult", "0");
                }
            }
        }
    }

    public void shareVideo(String videoPath) {
        // Same rules as shareImage, reporting a start failure as "0" to OnShareVideoResult.
        if (isInitSuc()) {
            if (videoPath != null && !videoPath.isEmpty()) {
                try {
                    ShareCenter.shareNativeVideo(mUnityActivity, videoPath);
                    LogCenter.i("share imgPath: " + videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    getInstance().send2Unity("OnShareVideoResult", "0");
                }
            }
        }
    }


    public void updateOrAddDocData(final String userKey, final String keyValue, final String keyContentJson) {
        // Reads the "data" field of keyContentJson and writes it under keyValue, with a
        // server-side timestamp under "time". When "data" is a JSON string parsing to a non-empty
        // object, the parsed map is stored, for example {"data":"{\"lv\":3}"} stores {lv:3}; an
        // empty object writes nothing and sends no reply.
        if (!isInitSuc()) {
            return;
        }
        checkFirestore();
        if (mFirestoreCenter.getFirebaseUser() != null && mFirestoreCenter != null) {
            if (getFirebaseUserUid() == null) {
                LogCenter.e("updateOrAddData failed: firebaseUserId is empty");
                return;
            }
            JSONObject jsonData = JSON.parseObject(keyContentJson);
            if (jsonData == null) {
                return;
            }
            Object data = jsonData.get("data");
            if (data != null) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("time", FieldValue.serverTimestamp());
                try {
                    Map<String, Object> value = JSON.parseObject((String) data);
                    if (value != null && value.size() > 0) {
                        dataMap.put(keyValue, value);
                        mFirestoreCenter.setData(userKey, getFirebaseUserUid(), dataMap, isSuc -> {
                            String result = isSuc ? "true" : "false";
                            send2Unity("OnUpdateOrAddData", result);
                            LogCenter.eTest("update " + keyValue + ", result = " + result);
                        });
                    }
                } catch (Exception ex) {
                    // Reached when "data" is not a String, so the cast throws, or when parsing
                    // throws. The raw value is then stored as is, for example a nested JSON
                    // object. Both paths report "true" or "false" to OnUpdateOrAddData.
                    dataMap.put(keyValue, data);
                    mFirestoreCenter.setData(userKey, getFirebaseUserUid(), dataMap, isSuc -> {
                        String result = isSuc ? "true" : "false";
                        send2Unity("OnUpdateOrAddData", result);
                        LogCenter.eTest("update " + keyValue + ", result = " + result);
                    });
                }
            } else {
                LogCenter.eTest("update data maybe is empty.");
            }
        }
    }

    public void vibrator(int loudness) {
        // Does nothing before initialisation.
        if (!isInitSuc()) {
            return;
        }
        // Arguments in the order passed: 25 (0.5 * 50), loudness * 5 (a loudness of 4 gives 20),
        // 1, and 14 (0.3 * 50 - 1).
        mVibratorCenter.makeVibrator(mUnityActivity, (int) (0.5f * 50), loudness * 5, 1, (int) (0.3f * 50 - 1));
    }

    public void uploadFile(String what, String arg) {
    }

    //for debug
    public void Send2UnitySRDebuggerE(String data) {
    }

    //for debug
    public void Send2UnitySRDebuggerI(String data) {
    }

    public void SendLaunchEvent(String eventKey, String param1, String param2) {
    }

    public void addFireDataListener(String arg) {
    }

    public void addTargetKeyListener(String uKey, String kValue) {
    }

    public void logoutByFirebase() {
        // No init check. Without an activity checkFirestore creates nothing, so this does nothing,
        // and the logout result is only logged.
        checkFirestore();
        if (mFirestoreCenter != null) {
            mFirestoreCenter.logoutFirebase(isSuc -> LogCenter.i("logout firebase: " + isSuc));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void removeFireDataListener(String arg) {
    }

    public void removeTargetKeyListener(String uKey, String kValue) {
    }

    /*open local push*/
    public void OpenPush(String pushTitle, String pushMessage, float intervalH, String pushInfo) {
        // Unlike the three-argument OpenPush, any interval is passed on, converted from hours to
        // seconds (2 hours gives 7200), together with pushInfo. The log line runs even if
        // scheduling threw.
        if (!isInitSuc()) {
            return;
        }
        try {
            NotificationCenter.OpenPush(mUnityActivity, intervalH * 60 * 60, pushTitle, pushMessage, pushInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogCenter.i(String.format("create %s push message after %f hours", pushInfo, intervalH));
    }


    // 使用静态方法调用机制
    public static Class<?> getUnityPlayerActivityClass(Context context) {
        // Same reflective lookup of "<package>.UnityPlayerActivity" as the instance method, but
        // driven by any Context. It therefore works before onCreate has stored an activity, and
        // returns null when the class is missing.
        if (context != null) {
            String pkName = context.getPackageName();
            if (pkName != null && !pkName.isEmpty()) {
                String target = String.format("%s.UnityPlayerActivity", pkName);
                try {
                    return Class.forName(target);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }

        return null;
    }

}
