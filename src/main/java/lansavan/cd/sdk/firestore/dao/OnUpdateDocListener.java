package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to receive the end of a document write
 */
public interface OnUpdateDocListener {
    /**
     * Receives true when the write succeeded.
     */
    void onUpdateDoc(boolean isSuc);
}
