/*
 * Wraps IabHelper for in-app and subscription purchases and can verify owned purchases through a
 * remote CheckSubscriptionService. The constructor starts billing setup without a listener and
 * keeps the outcome in serviceSetupOk. retrieveUserPurchases reruns setup whenever that flag is
 * false, then queries the inventory. If configureCheckService has been called, it can pass the
 * purchases to the service before reporting to the listener. Both purchase flows finish only
 * through handleActivityResult, which the hosting activity must call. Every method that uses the
 * helper dereferences iabHelper, so none of them may run after disposeHelper.
 */
package com.zenmeren.codroidbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zenmeren.codroidbilling.interfaces.IOnGetMoreInfo;
import com.zenmeren.codroidbilling.interfaces.IOnPurchase;
import com.zenmeren.codroidbilling.interfaces.IOnRestorePurchases;
import com.zenmeren.codroidbilling.interfaces.ISetupPaymentListener;
import com.zenmeren.codroidbilling.util.IabHelper;
import com.zenmeren.codroidbilling.util.IabResult;
import com.zenmeren.codroidbilling.util.Inventory;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.codroidbilling.util.SkuDetails;
import com.zenmeren.codroidbilling.webservice.CheckSubscrRequest;
import com.zenmeren.codroidbilling.webservice.CheckSubscrResponse;
import com.zenmeren.codroidbilling.webservice.CheckSubscriptionService;
import com.zenmeren.codroidbilling.webservice.ICheckSubscriptionsListener;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.webservice.ServiceResponseError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PaymentManager {

	/**
	 * Item type strings for querySkusDetails: ITEM_TYPE_INAPP for one-off products, ITEM_TYPE_SUBS
	 * for subscriptions.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Both purchase flows use this same request code, so their activity results arrive under one
	 * code.
	 */
	private static final int REQUEST_CODE_BUY_MASK = 1234;
	private Context context;
	private IabHelper iabHelper;
	private CheckSubscriptionService svcCheckSubscription;

	/**
	 * Only the setup callback writes this flag. It stays false until the asynchronous setup
	 * reports success, so calling retrieveUserPurchases before then starts setup a second time.
	 */
	private boolean serviceSetupOk;

	public PaymentManager(Context context, String googlePlayKey) {
		this.context = context;
		iabHelper = new IabHelper(this.context, googlePlayKey);
		this.setupPayment(null);
	}

	/**
	 * Creates the service only on the first call and just changes its base URL on later calls.
	 * Until this runs, verification is skipped during restore and getMoreInfoFromSuscription does
	 * nothing.
	 */
	public void configureCheckService(String urlService) {
		if (svcCheckSubscription == null) {
			svcCheckSubscription = new CheckSubscriptionService();
		}
		svcCheckSubscription.setBaseUrl(urlService);
	}

	public IabHelper getIabHelper() {
		return iabHelper;
	}

	/**
	 * Sets the field to null even when dispose was not needed, leaving the manager unusable
	 * afterwards.
	 */
	public void disposeHelper() {
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		iabHelper = null;
	}

	/**
	 * The listener may be null, as in the constructor. In that case only serviceSetupOk is
	 * updated.
	 */
	public void setupPayment(final ISetupPaymentListener listener) {
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				serviceSetupOk = result.isSuccess();
				if (listener != null) {
					if (result.isSuccess()) {
						listener.successSetup();
					} else {
						// Billing is not supported
						listener.errorInSetup();
					}
				}
			}
		});
	}

	/**
	 * If setup fails again, only onRestorePurchasesError is called and no inventory query is made.
	 */
	public void retrieveUserPurchases(final IOnRestorePurchases listener, final boolean checkService) {
		if (!serviceSetupOk) {
			// Configuramos el plugin de inAppBilling.
			this.setupPayment(new ISetupPaymentListener() {
				@Override
				public void successSetup() {
					refreshInAppsInventory(listener, checkService);
				}
				
				@Override
				public void errorInSetup() {
					listener.onRestorePurchasesError();
				}
			});
		} else {
			refreshInAppsInventory(listener, checkService);
		}
	}
	
	/**
	 * Maps outcomes onto listener calls. A failed query calls error and an empty inventory calls
	 * empty. Purchases without checkService or without a configured service give success(local
	 * inventory, false). With the service, success gets the service's inventory and true only when
	 * the reply is ok.
	 */
	private void refreshInAppsInventory(final IOnRestorePurchases listener, final boolean checkService) {
		iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isSuccess()) {
					if (inv.hasPurchases()) {
						if (checkService && svcCheckSubscription != null){//Verify if there is a CheckService initialized.
							final CheckSubscrRequest request = new CheckSubscrRequest();
							request.setAppPackage(context.getPackageName());
							request.setInventory(inv);
							svcCheckSubscription.checkSubscriptions(request, new ICheckSubscriptionsListener() {
								@Override
								public void onError(ServiceResponseError error) {
									// A service failure still reports success, passing the
									// unverified local inventory with false.
									listener.onRestorePurchasesSuccess(request.getInventory(), false);
								}

								@Override
								public void onSubscriptionsChecked(CheckSubscrResponse response) {
									if (response.isOk()){
										//la informacion de la suscripcion ha sido obtenida correctamente.
										listener.onRestorePurchasesSuccess(response.getInventory(), true);
									} else {
										//ha habido un error al recuperar la informacion de la suscripcion.
										//por ejemplo, la suscripcion ha caducado.
										listener.onRestorePurchasesSuccess(response.getInventory(), false);
									}
								}
							});
						} else {//There is no CheckService to obtain info.
							listener.onRestorePurchasesSuccess(inv, false);
						}
					} else {
						listener.onRestorePurchasesEmpty();
					}
				} else {
					listener.onRestorePurchasesError();
				}
			}
		});
	}

	/**
	 * Starts a one-off purchase with REQUEST_CODE_BUY_MASK. The result is routed to
	 * purchaseSuccess, to purchaseAlreadyOwned when the response code is ITEM_ALREADY_OWNED, or
	 * else to purchaseError. A null listener is allowed.
	 */
	public void purchaseItem(Activity currentActivity, String itemToBuy, final IOnPurchase listener) {
		iabHelper.launchPurchaseFlow(currentActivity, itemToBuy, REQUEST_CODE_BUY_MASK, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (listener != null) {
					if (result.isSuccess()) {
						listener.purchaseSuccess(purchase);
					} else if (result != null && result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
						listener.purchaseAlreadyOwned(purchase);
					} else {
						listener.purchaseError(purchase);
					}
				}
				// Logging here runs whether or not a listener was given.
				if (result != null) {
					LogUtils.d("Purchase Item Result Message:" + result.getMessage());
					LogUtils.d("Purchase Item Result Code:" + result.getResponse());
				}
				else{
					LogUtils.d("Purchase Item Result Null");
				}
			}
		}, null);
	}

	/**
	 * Same routing as purchaseItem, but through the subscription flow. Logging happens only when a
	 * listener is present.
	 */
	public void purchaseSuscription(Activity currentActivity, String suscriptionItem, final IOnPurchase listener) {
		iabHelper.launchSubscriptionPurchaseFlow(currentActivity, suscriptionItem, REQUEST_CODE_BUY_MASK, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (listener != null) {
					if (result.isSuccess()) {
						listener.purchaseSuccess(purchase);
					} else if (result != null && result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
						listener.purchaseAlreadyOwned(purchase);
					} else {
						listener.purchaseError(purchase);
					}
					if (result != null) {
						LogUtils.d("Purchase Subs Result Message:" + result.getMessage());
						LogUtils.d("Purchase Subs Result Code:" + result.getResponse());
					}
					else{
						LogUtils.d("Purchase Subs Result Null");
					}
				}
			}
		}, null);
	}
	
	/**
	 * Verifies a single purchase: it wraps the purchase in a new one-item inventory, sends it, and
	 * looks up the original SKU in the reply. A reply that is not ok, or that lacks the SKU, gives
	 * onGetMoreInfoError. Without a configured service, neither callback is ever called.
	 */
	public void getMoreInfoFromSuscription(Purchase compra, final IOnGetMoreInfo listener) {
		if (svcCheckSubscription != null){
			// The SKU is captured up front because the callback's local variable named compra
			// hides the parameter.
			final String skuToFind = compra.getSku();
			final CheckSubscrRequest request = new CheckSubscrRequest();
			request.setAppPackage(compra.getPackageName());
			Inventory inv = new Inventory();
			inv.addPurchase(compra);
			request.setInventory(inv);
			svcCheckSubscription.checkSubscriptions(request, new ICheckSubscriptionsListener() {
				@Override
				public void onError(ServiceResponseError error) {
					listener.onGetMoreInfoError();
				}

				@Override
				public void onSubscriptionsChecked(CheckSubscrResponse response) {
					if (response.isOk()){
						Purchase compra = response.getInventory().getPurchase(skuToFind);
						if (compra != null){
							listener.onGetMoreInfoSuccess(compra);
						} else {
							listener.onGetMoreInfoError();
						}
					} else {
						listener.onGetMoreInfoError();
					}
				}
			});
		}
	}

	/**
	 * The hosting activity's onActivityResult must forward its arguments here so pending purchase
	 * flows get their results. The method returns IabHelper's boolean unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends this app's package name, the SKU list and the item type to IabHelper. Its
	 * RemoteException and JSONException pass through to the caller.
	 */
	public HashMap<String, SkuDetails> querySkusDetails(String itemType, ArrayList<String> skuList)
			throws RemoteException, JSONException {
		return iabHelper.querySkusDetails(context.getPackageName(), skuList, itemType);
	}

}
