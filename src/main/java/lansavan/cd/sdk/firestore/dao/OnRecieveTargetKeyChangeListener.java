package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to receive the changed value of one watched key
 */
public interface OnRecieveTargetKeyChangeListener {
    /**
     * Receives the new value of the watched key.
     */
    void onRecieveTargetKeyChange(Object value);
}
