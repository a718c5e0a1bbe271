package lansavan.cd.sdk;

import android.os.Bundle;
import android.text.TextUtils;

public class UnityBundleCreater {

    public enum UnityPlayerType
    {
        SendMessage;
    }

    public static Bundle mSend2UnityBundle;


    /**
     * Returns null when funcName is empty or data is null. Otherwise returns the one shared Bundle,
     * with keys "2" and "3" overwritten on each call.
     */
    public static Bundle getSend2UnityBundle(String funcName, String data) {
        if(!TextUtils.isEmpty(funcName) && data != null){
            // "type" and "1" are set only once, when the shared Bundle is first created.
            if(mSend2UnityBundle == null){
                mSend2UnityBundle = new Bundle();

                mSend2UnityBundle.putString("type",UnityPlayerType.SendMessage.toString());
                mSend2UnityBundle.putString("1","(singleton)SDKManager");
            }
            mSend2UnityBundle.putString("2",funcName);
            mSend2UnityBundle.putString("3",data);

            return mSend2UnityBundle;
        }
        return null;
    }

}
