/*
 * Reports an upload's outcome through one method and a four-value enum.
 */
package lansavan.cd.sdk.firestorage.dao;

/**
 * Upload result callback.
 */
public interface OnUpLoadListener{
    enum UpLoadResult{Success,Failed,Cancel,Unknown}
    void onUpLoadListener(UpLoadResult result);
}
