package lansavan.cd.sdk.firestore.dao;

/**
 * Interface to check the add state
 */
public interface OnCheckAddListener {
    enum CheckResult {Success, Failed, Cancel, Exist, Unknown}

    /**
     * Receives a single CheckResult describing how an add check ended.
     */
    void onCheckAdd(CheckResult result);
}
