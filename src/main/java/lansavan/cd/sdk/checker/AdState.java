/*
 * Mutable record of reward-ad progress flags, activity lifecycle flags and two focus timestamps,
 * read and written through plain getters and setters. The fields are public, so callers can also
 * change them without the setters. resetAll sets every flag to false and both timestamps to -1,
 * which is the same state a new instance starts in.
 */
package lansavan.cd.sdk.checker;

public class AdState {

    public boolean mIsReadyShowRewardAd,mIsShowRewardAd,mIsRewardCallbak,mIsPause,mIsResume,mIsStart,mIsStop,mHasFocus;
    /**
     * Both timestamps start at -1 and resetAll writes -1 again, so a caller can tell the initial
     * or reset state from any time a setter has stored, as long as no caller stores -1 itself.
     */
    public long mFocusFalseTime = -1 , mFocusTrueTime = -1;


    public long getmFocusFalseTime() {
        return mFocusFalseTime;
    }
    public long getmFocusTrueTime() {
        return mFocusTrueTime;
    }

    public boolean isShowRewardAd() {
        return mIsShowRewardAd;
    }

    public boolean ismHasFocus() {
        return mHasFocus;
    }

    public boolean ismIsPause() {
        return mIsPause;
    }

    public boolean ismIsReadyShowRewardAd() {
        return mIsReadyShowRewardAd;
    }

    public boolean ismIsResume() {
        return mIsResume;
    }

    public boolean ismIsRewardCallbak() {
        return mIsRewardCallbak;
    }

    public boolean ismIsStart() {
        return mIsStart;
    }

    public boolean ismIsStop() {
        return mIsStop;
    }

    /**
     * Returns this object to exactly its construction state, so one instance can be reused instead
     * of being replaced, and it must list every field, or a stale value survives the reset.
     */
    public void resetAll() {
        mIsReadyShowRewardAd = false;
        mIsShowRewardAd = false;
        mIsRewardCallbak = false;
        mIsPause = false;
        mIsResume = false;
        mIsStart = false;
        mIsStop = false;
        mHasFocus = false;

        mFocusFalseTime = -1;
        mFocusTrueTime = -1;
    }

    public void setShowRewardAd(boolean showAd) {
        this.mIsShowRewardAd = showAd;
    }

    public void setmFocusFalseTime(long focusFalseTime) {
        this.mFocusFalseTime = focusFalseTime ;
    }

    public void setmFocusTrueTime(long focusTrueTime) {
        this.mFocusTrueTime = focusTrueTime;
    }

    public void setmHasFocus(boolean mHasFocus) {
        this.mHasFocus = mHasFocus;
    }

    public void setmIsPause(boolean mIsPause) {
        this.mIsPause = mIsPause;
    }

    public void setmIsReadyShowRewardAd(boolean mIsReadyShowRewardAd) {
        this.mIsReadyShowRewardAd = mIsReadyShowRewardAd;
    }

    public void setmIsResume(boolean mIsResume) {
        this.mIsResume = mIsResume;
    }

    public void setmIsRewardCallbak(boolean mIsRewardCallbak) {
        this.mIsRewardCallbak = mIsRewardCallbak;
    }

    public void setmIsStart(boolean mIsStart) {
        this.mIsStart = mIsStart;
    }

    public void setmIsStop(boolean mIsStop) {
        this.mIsStop = mIsStop;
    }
}
