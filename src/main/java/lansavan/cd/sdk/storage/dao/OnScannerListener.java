package lansavan.cd.sdk.storage.dao;

/**
 * Receives the end of a media scan of a file written to the gallery.
 */
public interface OnScannerListener {
    void onScanResult(int resultCode);
}
