/*
 * Wraps android.util.Log behind the static isShow switch. The i, d and eTest methods write output
 * only while isShow is true, but both e overloads log unconditionally. autoSetSwitch turns the
 * switch off when Tools.isApkInDebug returns false, and nothing shown turns it back on.
 */
package lansavan.cd.sdk.log;

import android.content.Context;
import android.util.Log;

import lansavan.cd.sdk.tools.Tools;

public class LogCenter {

	/**
	 * Tag used by the one-argument overloads.
	 */
	public static String TAG = "UnitySDK-->";
	public static boolean isShow = true;


	public static void autoSetSwitch(Context context){
		if(!Tools.isApkInDebug(context)){
			isShow = false;
		}
	}

	public static void i(String TAG, String msg) {
		if(isShow){
			Log.i(TAG, msg);
		}
	}

	public static void d(String TAG, String msg) {
		if(isShow){
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		Log.e(TAG, msg);
	}

	public static void eTest( String msg) {
		if(isShow){
			Log.e("UnityDebugTest", msg);
		}
	}

	public static void eTest(String TAG, String msg) {
		if(isShow){
			Log.e(TAG, msg);
		}
	}

	public static void i(String msg) {
		if(isShow){
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if(isShow){
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
