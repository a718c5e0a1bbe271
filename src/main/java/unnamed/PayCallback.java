package unnamed;

import java.util.ArrayList;

/**
 * What the purchase manager reports to its listener: the purchase config, the result of a buy,
 * order uploads and the product queries.
 */
public interface PayCallback {

    void onConfigData(String data);

    void onConfigDataFailed(String error);

    void onPaySuccess(String purchaseData);

    void onPayFailed(String message);

    void onPayCancel();

    void onOrderUploaded();

    void onOrderUploadedFailed();

    void onQuerySubsProducts(ArrayList<String> subProducts);

    void onRequestProducts(ArrayList<String> products);
}
