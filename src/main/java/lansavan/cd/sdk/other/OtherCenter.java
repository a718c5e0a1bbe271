/*
 * preventFreeze attaches a 10x10 image to the activity's content and schedules a task on mTimer
 * every 100 ms, starting after a 100 ms delay. The task runs on the timer's thread. It posts work
 * to the UI thread through mActivity only while mPause is false, because views may be changed only
 * on the UI thread. mPause, mCurrentAlpha and mActivity are shared by the caller, the timer thread
 * and the UI thread.
 */
package lansavan.cd.sdk.other;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class OtherCenter {

    public Timer mTimer = new Timer();
    public boolean mPause = true;
    public float mCurrentAlpha = 0.004f;
    public Activity mActivity;

    // Adds a tiny, almost transparent view in the corner whose alpha is toggled periodically while not paused
    public void preventFreeze(Activity activity){
        mActivity = activity;
        int id = ResourcesHelper.getDrawableId(activity,"mask");
        // A missing drawable gives id 0; then no view is added and no task is scheduled.
        if (id == 0){
            LogCenter.e(SDKManager.SDKTAG,"get mask id equal 0");
            return;
        }
        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(id);
        imageView.setAlpha(mCurrentAlpha);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10,10);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        activity.addContentView(imageView,params);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // mPause starts true; SDKManager.onResume clears it and onPause sets it again.
                if(!mPause){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The exact float comparison holds because this class only ever
                            // assigns mCurrentAlpha the 0.004f literal or 0.
                            mCurrentAlpha = mCurrentAlpha == 0.004f ? 0 : 0.004f;
                            imageView.setAlpha(mCurrentAlpha);
                        }
                    });
                }
            }
        };
        mTimer.schedule(task, 100,100);
    }


}
