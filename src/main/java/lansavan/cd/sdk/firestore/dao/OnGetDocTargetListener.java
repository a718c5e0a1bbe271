package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to receive one field of a read document
 */
public interface OnGetDocTargetListener {
    /**
     * Receives the field value, or null when the field holds null, the document or the field is
     * missing, or the read failed.
     */
    void onGetDocTarget(Object target);
}
