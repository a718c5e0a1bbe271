package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to receive the end of a document delete
 */
public interface OnDeleteDocListener {
    /**
     * Receives true when the delete succeeded.
     */
    void onDeleteDoc(boolean isSuc);
}
