package lansavan.cd.sdk.storage.dao;

/**
 * Receives the outcome of a storage request: a gallery save or a storage permission request.
 */
public interface OnStorageListener {
    void onStorageResult(int resultCode);
}
