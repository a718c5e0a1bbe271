package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the plug-in library's ad service and the ad networks and ad server behind it,
 * which are not rebuilt here. Nothing is loaded until a test's call plays the network loading it
 * (loadBanner, loadNativeBanner, loadInterstitial, loadRewardVideo). A loaded banner or native
 * banner is shown as a view at the bottom of the host's layout until hidden; a loaded
 * interstitial is shown as a full-screen view and used up; a loaded reward video shown completes
 * and is used up, a missing one fails. deliverConfig plays the ad server sending its config,
 * which reaches the config listener once the game has started.
 */
public class AdManager {

    /** Called when the ad server's config has reached the game; getAdConfig returns it. */
    public interface ConfigListener {
        void onConfig();
    }

    private static final String TAG = "AdManager";

    private static Activity activity;
    private static RelativeLayout layout;
    private static boolean personalized;
    private static boolean gameStarted;
    private static RewardVideoListener rewardVideoListener;
    private static ConfigListener configListener;
    private static String adConfig;
    private static boolean configPending;

    private static View banner;
    private static View nativeBanner;
    private static View interstitialShown;
    private static final Set<String> interstitials = new LinkedHashSet<>();
    private static final TreeSet<Integer> rewardVideos = new TreeSet<>();

    public static void init(Activity hostActivity, RelativeLayout hostLayout, boolean isPersonalized) {
        activity = hostActivity;
        layout = hostLayout;
        personalized = isPersonalized;
    }

    /** Whether the ads requested from now on may be personalised. */
    public static void init(boolean isPersonalized) {
        personalized = isPersonalized;
        Log.i(TAG, "personalized ads: " + isPersonalized);
    }

    /** The game has started: config that arrived before now is handed over. */
    public static void onGameInit() {
        gameStarted = true;
        deliverPendingConfig();
    }

    public static void setRewardVideoListener(RewardVideoListener listener) {
        rewardVideoListener = listener;
    }

    public static void setConfigListener(ConfigListener listener) {
        configListener = listener;
        deliverPendingConfig();
    }

    public static String getAdConfig() {
        return adConfig;
    }

    public static void showBottomBanner(String type) {
        Log.i(TAG, "show banner " + type);
        show(banner, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static void hideBottomBanner() {
        hide(banner);
    }

    public static boolean isBannerReady() {
        return banner != null;
    }

    public static void showNativeBanner(String type) {
        Log.i(TAG, "show native banner " + type);
        show(nativeBanner, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static void hideNativeBanner() {
        hide(nativeBanner);
    }

    public static boolean isNativeBannerReady() {
        return nativeBanner != null;
    }

    public static void showInterstitial(String type, int direct, int sceneId) {
        Log.i(TAG, "show interstitial " + type + " direct " + direct + " scene " + sceneId);
        if (interstitialShown == null && interstitials.remove(type)) {
            interstitialShown = new View(activity);
            show(interstitialShown, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    public static void showDefaultInterstitial() {
        if (!interstitials.isEmpty()) {
            showInterstitial(interstitials.iterator().next(), 0, 0);
        }
    }

    public static boolean isInterstitialAvailable() {
        return !interstitials.isEmpty();
    }

    /** Plays the reward video whose id is args; the listener hears the outcome afterwards. */
    public static void showRewardVideo(String args) {
        Integer id = rewardId(args);
        boolean played = id != null && rewardVideos.remove(id);
        Log.i(TAG, "show reward video " + args + (played ? "" : ": none loaded"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewardVideoListener == null) {
                return;
            }
            if (played) {
                rewardVideoListener.rewaredVideoCompleted();
            } else {
                rewardVideoListener.rewardVideoFailed();
            }
        });
    }

    public static void showDefaultRewardVideo() {
        showRewardVideo(rewardVideos.isEmpty() ? "" : String.valueOf(rewardVideos.first()));
    }

    public static boolean isRewardAvailable() {
        return !rewardVideos.isEmpty();
    }

    public static ArrayList<Integer> getRewardVideoReadyIds() {
        return new ArrayList<>(rewardVideos);
    }

    /** An interstitial of that type or a reward video of that id is loaded. */
    public static boolean isAdReady(String type) {
        Integer id = rewardId(type);
        return interstitials.contains(type) || (id != null && rewardVideos.contains(id));
    }

    /** Takes every ad off the screen, closing a shown interstitial. */
    public static void hideAllAds() {
        hide(banner);
        hide(nativeBanner);
        hide(interstitialShown);
        interstitialShown = null;
    }

    /** The ad network has filled a banner. */
    public static void loadBanner() {
        banner = new View(activity);
    }

    /** The ad network has filled a native banner. */
    public static void loadNativeBanner() {
        nativeBanner = new View(activity);
    }

    /** The ad network has filled an interstitial of this type. */
    public static void loadInterstitial(String type) {
        interstitials.add(type);
    }

    /** The ad network has filled the reward video with this id. */
    public static void loadRewardVideo(int id) {
        rewardVideos.add(id);
        if (rewardVideoListener != null) {
            rewardVideoListener.rewaredVideoReady();
        }
    }

    /** The ad server sends its config. */
    public static void deliverConfig(String json) {
        adConfig = json;
        configPending = true;
        deliverPendingConfig();
    }

    public static boolean isBannerShowing() {
        return banner != null && banner.getParent() != null;
    }

    public static boolean isNativeBannerShowing() {
        return nativeBanner != null && nativeBanner.getParent() != null;
    }

    public static boolean isInterstitialShowing() {
        return interstitialShown != null;
    }

    public static boolean isPersonalized() {
        return personalized;
    }

    /** Forgets everything, as a fresh install would. */
    public static void reset() {
        activity = null;
        layout = null;
        personalized = false;
        gameStarted = false;
        rewardVideoListener = null;
        configListener = null;
        adConfig = null;
        configPending = false;
        banner = null;
        nativeBanner = null;
        interstitialShown = null;
        interstitials.clear();
        rewardVideos.clear();
    }

    private static void deliverPendingConfig() {
        if (configPending && gameStarted && configListener != null) {
            configPending = false;
            configListener.onConfig();
        }
    }

    private static void show(View ad, int height) {
        if (ad != null && ad.getParent() == null) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(ad, params);
        }
    }

    private static void hide(View ad) {
        if (ad != null && ad.getParent() != null) {
            layout.removeView(ad);
        }
    }

    private static Integer rewardId(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
