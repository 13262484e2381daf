/*
 * Runs an in-app purchase from order to consume on one lazily built BillingClient. pay asks
 * PayControl for an order, connects, looks up the product and launches the billing flow. The
 * library then calls onPurchasesUpdated, which passes paid purchases to handlePurchase for the
 * server check and the consume. init and onResume feed purchases the user still owns into the same
 * handlePurchase path, so a payment interrupted before its consume is picked up later. Each
 * billing call goes through connect, which starts a connection only when the client is not ready.
 * onDestroy ends the connection and drops the client, and the next getClient builds a new one.
 */
package com.pelrenor.mobile.oversea.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pelrenor.mobile.base.FunSDK;
import com.pelrenor.mobile.bean.BaseInfo;
import com.pelrenor.mobile.bean.PayParams;
import com.pelrenor.mobile.callback.HttpCallBack;
import com.pelrenor.mobile.control.HttpService;
import com.pelrenor.mobile.control.PayControl;
import com.pelrenor.mobile.utils.DialogHelper;
import com.pelrenor.mobile.utils.LogUtil;
import com.pelrenor.mobile.utils.UiMessageUtils;
import com.dorratia.ninefuncdk.R;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Google Play billing (billing library 5). A purchase carries the SDK order id as its obfuscated
 * profile id and "userId|price|productName" as its obfuscated account id; each purchase is checked
 * by the server (getGoogleResult, which sends UI message 5 or 6) and consumed once the server
 * answers ret 1. A user cancel sends UI message 7, any other failure 6.
 */
public class GooglePayV3 implements PurchasesUpdatedListener {

    /**
     * Set lazily by getInstance. The instance is also the PurchasesUpdatedListener of each client
     * getClient builds, so one onPurchasesUpdated receives the result of every flow.
     */
    private static GooglePayV3 mInstance;
    private BillingClient mBillingClient;
    /**
     * Set by init and pay; launchBilling shows the purchase sheet over this activity.
     */
    private Activity mActivity;

    private GooglePayV3() {
    }

    public static GooglePayV3 getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePayV3();
        }
        return mInstance;
    }

    /**
     * Connects to Google Play and checks purchases that were paid but never consumed.
     */
    public void init(Activity activity) {
        mActivity = activity;
        connect(new Runnable() {
            @Override
            public void run() {
                queryUnconsumedPurchases();
            }
        }, null);
    }

    /**
     * Gets the SDK order id, then starts the Google Play purchase of params' product.
     */
    public void pay(Activity activity, PayParams params) {
        mActivity = activity;
        // The PayParams handed back by getOrderId supplies the product id, price, name and SDK
        // order id of the purchase. If the order request fails, the payment ends at once with UI
        // message 6.
        PayControl.getInstance().getOrderId(new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                final PayParams payParams = (PayParams) data;
                // Here a billing setup failure ends the payment as failed. init and consume pass
                // no onFail, so for them a setup failure is only logged.
                connect(new Runnable() {
                    @Override
                    public void run() {
                        queryProductAndBuy(payParams);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        payFail();
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                payFail();
            }
        });
    }

    /**
     * Re-checks only when already connected and never opens a connection itself, so before init or
     * after onDestroy it does nothing.
     */
    public void onResume() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            queryUnconsumedPurchases();
        }
    }

    public void onDestroy() {
        if (mBillingClient != null) {
            // Dropping the client makes the next getClient build a new one, whose connection
            // connect then starts.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private BillingClient getClient() {
        if (mBillingClient == null) {
            // Built on the application context, so the client holds no activity.
            // enablePendingPurchases lets PENDING purchases be reported, which handlePurchase
            // turns into a failed payment.
            mBillingClient = BillingClient.newBuilder(FunSDK.getInstance().getApplication())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        return mBillingClient;
    }

    /**
     * Runs onReady once the client is connected; onFail (may be null) when it cannot connect.
     */
    private void connect(final Runnable onReady, final Runnable onFail) {
        // A connected client runs onReady at once, on the caller's thread. Otherwise onReady runs
        // later from the library's setup callback, and only if setup returns OK.
        if (getClient().isReady()) {
            onReady.run();
            return;
        }
        getClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    LogUtil.e("billing setup failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (onFail != null) {
                        onFail.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged. isReady then turns false, so the next connect
                // starts a new connection.
                LogUtil.d("billing service disconnected");
            }
        });
    }

    private void queryProductAndBuy(final PayParams payParams) {
        // Looks up one INAPP product by the id from the order; the first details returned are used
        // for the flow.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payParams.getProductId())
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        getClient().queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // A non-OK result, a null list or an empty list (e.g. a product id Google Play
                // does not know) all end the payment as failed.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || list == null || list.isEmpty()) {
                    LogUtil.e("product not found: " + payParams.getProductId() + " " + billingResult.getDebugMessage());
                    payFail();
                    return;
                }
                launchBilling(list.get(0), payParams);
            }
        });
    }

    private void launchBilling(ProductDetails productDetails, PayParams payParams) {
        BillingFlowParams.ProductDetailsParams detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        // read back by HttpService.getGoogleResult (order id) and dataToAFAndFirebase (price, name)
        String accountId = BaseInfo.getInstance().getToken().getUserID() + "|" + payParams.getPrice()
                + "|" + payParams.getProductName();
        // e.g. user id u42, price 0.99 and product name Gems give the account id "u42|0.99|Gems".
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(detailsParams))
                .setObfuscatedProfileId(payParams.getOrderID())
                .setObfuscatedAccountId(accountId)
                .build();
        // a refused launch is also handed to onPurchasesUpdated by the library
        BillingResult result = getClient().launchBillingFlow(mActivity, flowParams);
        // Only logged, because the outcome of the flow arrives in onPurchasesUpdated.
        LogUtil.d("launchBillingFlow : " + result.getResponseCode() + " " + result.getDebugMessage());
    }

    /**
     * Called by the billing library with the result of a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null purchase list does not match the first branch and falls through to
        // payFail. Any code other than OK and USER_CANCELED, e.g. ITEM_ALREADY_OWNED, also ends in
        // payFail. Each purchase in an OK list is handled on its own.
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            payCancel();
        } else {
            LogUtil.e("onPurchasesUpdated: " + code + " " + billingResult.getDebugMessage());
            payFail();
        }
    }

    private void queryUnconsumedPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Only PURCHASED entries are passed on, so pending purchases found by this background
        // check never trigger payFail. The query runs on init and on each onResume while
        // connected.
        getClient().queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * A paid purchase is checked by the server and consumed after ret 1; a pending one ends this
     * payment as failed and is checked again once Google Play reports it paid.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            LogUtil.d("purchase not paid yet, state " + purchase.getPurchaseState());
            payFail();
            return;
        }
        // The dialog is shown over the SDK's current activity rather than mActivity, and payCancel
        // or payFail hide it.
        Activity activity = FunSDK.getInstance().getActivity();
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.fun_progress_wait));
        HttpService.getGoogleResult(activity, purchase, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object data) {
                try {
                    // ret is compared as text, so both {"ret":1} and {"ret":"1"} lead to a
                    // consume. Any other ret, a reply that is not JSON, or data that is not a
                    // String (a ClassCastException, caught below) leaves the purchase unconsumed.
                    // queryUnconsumedPurchases then finds it again on a later init or onResume.
                    if (data != null && "1".equals(new JSONObject((String) data).optString("ret"))) {
                        consume(purchase);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed check is only logged, and the purchase stays unconsumed for the next
                // query.
                LogUtil.e("google result check failed: " + message);
            }
        });
    }

    private void consume(final Purchase purchase) {
        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Reconnects first, because the server check may finish after the service disconnected or
        // onDestroy dropped the client. A setup failure here is only logged, and the purchase
        // stays for the next query.
        connect(new Runnable() {
            @Override
            public void run() {
                getClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The consume result is only logged. A purchase whose consume fails stays
                        // owned, so queryUnconsumedPurchases returns it again.
                        LogUtil.d("consume " + purchaseToken + " : " + billingResult.getResponseCode());
                    }
                });
            }
        }, null);
    }

    /**
     * Both end paths hide the progress dialog shown in handlePurchase before they send the UI
     * message.
     */
    private void payCancel() {
        DialogHelper.hideProgressDialog();
        UiMessageUtils.getInstance().send(7);
    }

    private void payFail() {
        DialogHelper.hideProgressDialog();
        UiMessageUtils.getInstance().send(6);
    }
}
