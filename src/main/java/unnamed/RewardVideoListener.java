package unnamed;

/**
 * What the ad service reports about reward videos: one became ready, one was watched to the end
 * (the player earns the reward), or one could not be played.
 */
public interface RewardVideoListener {

    void rewardVideoFailed();

    void rewaredVideoReady();

    void rewaredVideoCompleted();
}
