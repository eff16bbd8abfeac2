/*
 * Declares merchant operations: paying an order or confirming auto-debit from an Activity with an
 * app ID and access token, each reporting to its own listener, plus accepting a returned Intent
 * and opening two store listings.
 */
package vn.weldalia.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;

public interface MerchantService {
    void payOrder(Activity activity, String appId, String accessToken, PayOrderListener listener);

    void confirmAutoDebit(Activity activity, String appId, String accessToken, ConfirmAutoDebitListener listener);

    void onResult(Intent data);

    void navigateToZaloPayOnStore(Context context);

    void navigateToZaloOnStore(Context context);
}
