/*
 * Models one purchasable subscription: billing identifiers, store details, and the purchase, which
 * is persisted as JSON in the application cache under a key built from the sku. getPurchase lazily
 * reloads that record and setPurchase writes or removes it, so the sku should be set before either
 * is called or the key will differ. validCatalogsForLibrary turns the purchase into the catalogs
 * it unlocks.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.codroidbilling.util.SkuDetails;
import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that describes a subscription in the library index
 */
public class LibrarySubscription {

    private static final long SECONDS_ONE_DAY = 24 * 3600;

    private String subscriptionId;
    private String name;
    private LibrarySubscriptionDurationType duration;
    private String sku;
    private SkuDetails skuDetails;
    private Purchase purchase;
    /**
     * Used only by the CUSTOM mode of validCatalogsForLibrary; addValidCatalog appends to it.
     */
    private ArrayList<LibraryCatalog> validCatalogs = new ArrayList<>();
    private String subscriptionDescription;
    private LibrarySubscriptionValidCatalogsType validCatalogsType;
    /**
     * How many catalogs published before the purchase also count in FROM_SUBSCRIPTION mode; null
     * counts as zero.
     */
    private Integer numLastCatalogs;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LibrarySubscriptionDurationType getDuration() {
        return duration;
    }

    public void setDuration(LibrarySubscriptionDurationType duration) {
        this.duration = duration;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Rebuilds the purchase from the cached JSON on first call; if nothing is cached or a key is
     * missing, it stays null and the cache is read again next call.
     */
    public Purchase getPurchase() {
        if (purchase == null) {
            JSONObject purchaseJSON = COInteractiveViewerApplicationCache.getInstance().getJSON(this.getPurchaseStringId());
            if (purchaseJSON != null) {
                try {
                    purchase = new Purchase(purchaseJSON.getString("ITEM_TYPE"), purchaseJSON.getString("PURCHASE_INFO"), purchaseJSON.getString("SIGNATURE"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        // Stores the three values the Purchase constructor needs so getPurchase can rebuild it; a
        // null purchase removes the cached record instead.
        if (purchase != null) {
            JSONObject purchaseJSON = new JSONObject();
            try {
                purchaseJSON.put("ITEM_TYPE", purchase.getItemType());
                purchaseJSON.put("PURCHASE_INFO", purchase.getOriginalJson());
                purchaseJSON.put("SIGNATURE", purchase.getSignature());

                COInteractiveViewerApplicationCache.getInstance().saveJSON(this.getPurchaseStringId(), purchaseJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            COInteractiveViewerApplicationCache.getInstance().removeKey(getPurchaseStringId());
        }

        // The in-memory field is set even when writing the JSON failed, so the purchase then lasts
        // only for this instance.
        this.purchase = purchase;
    }

    /**
     * Example: sku "gold" gives "PURCHASE_DATA_gold"; with no sku the subscription id is used, and
     * if both are null the key ends in "null".
     */
    public String getPurchaseStringId() {
        return getSku() != null ? String.format("PURCHASE_DATA_%s", this.getSku()) : String.format("PURCHASE_DATA_%s", this.subscriptionId);
    }

    /**
     * Removes only the persisted record; an already loaded purchase field stays, so getPurchase on
     * this instance still returns it.
     */
    public void clearSkusPaymentCache() {
        COInteractiveViewerApplicationCache.getInstance().removeKey(this.getPurchaseStringId());
    }

    public Integer getNumLastCatalogs() {
        return numLastCatalogs;
    }

    public void setNumLastCatalogs(Integer numLastCatalogs) {
        this.numLastCatalogs = numLastCatalogs;
    }

    public LibrarySubscriptionValidCatalogsType getValidCatalogsType() {
        return validCatalogsType;
    }

    public void setValidCatalogsType(LibrarySubscriptionValidCatalogsType validCatalogsType) {
        this.validCatalogsType = validCatalogsType;
    }

    public String getSubscriptionDescription() {
        return subscriptionDescription;
    }

    public void setSubscriptionDescription(String subscriptionDescription) {
        this.subscriptionDescription = subscriptionDescription;
    }

    public ArrayList<LibraryCatalog> validCatalogsForLibrary(Library library) {
        ArrayList<LibraryCatalog> validCatalogs;
        if (this.validCatalogsType.equals(LibrarySubscriptionValidCatalogsType.CUSTOM)) {
            // validCatalogsType must be set before calling. CUSTOM returns the field's own list,
            // not a copy, so changing the result changes this subscription.
            validCatalogs = this.validCatalogs;
        } else if (this.validCatalogsType.equals(LibrarySubscriptionValidCatalogsType.FROM_SUBSCRIPTION)) {
            validCatalogs = new ArrayList<>();
            Purchase purchase = this.getPurchase();
            if (purchase != null) {
                // Oldest-first order matters: the first catalog newer than the purchase marks
                // where the earlier ones end, and firstIndexToKeep equal to size means none is
                // newer.
                ArrayList<LibraryCatalog> allCatalogs = library.getLibraryCatalogsSortedByDateOldestFirst();
                int firstIndexToKeep = allCatalogs.size();
                for (int i = 0; i < allCatalogs.size(); i++) {
                    LibraryCatalog catalog = allCatalogs.get(i);
                    // Keeps catalogs published strictly after the purchase time; one published in
                    // the same millisecond falls among the earlier ones.
                    if (purchase.getPurchaseTime() - catalog.getPublishDate().getTime() < 0) {
                        // Remember the first catalog published after the purchase
                        if (firstIndexToKeep == allCatalogs.size()) {
                            firstIndexToKeep = i;
                        }
                        validCatalogs.add(catalog);
                    }
                }

                // Also include the configured number of catalogs published before the purchase
                int firstToAdd = Math.max(0, firstIndexToKeep - (this.getNumLastCatalogs() != null ? this.getNumLastCatalogs() : 0));
                // Example: five catalogs, the last two newer than the purchase, numLastCatalogs 2:
                // firstIndexToKeep is 3, the loop above added 3 and 4, and this adds 1 and 2,
                // giving order 3, 4, 1, 2. With no purchase the list stays empty.
                for (int i = firstToAdd; i < firstIndexToKeep; i++) {
                    LibraryCatalog catalog = allCatalogs.get(i);
                    validCatalogs.add(catalog);
                }
            }
        } else {
            validCatalogs = library.getAllDescendantCatalogs();
        }

        return validCatalogs;
    }

    public void addValidCatalog(LibraryCatalog catalog) {
        validCatalogs.add(catalog);
    }

    public boolean hasSkuDetails() {
        return this.getSkuDetails() != null;
    }

    /**
     * True whenever a purchase is in memory or in the cache; the duration is not checked here.
     */
    public boolean isValidNow() {
        Purchase purchase = getPurchase();
        if (purchase != null) {
            return true;
        }

        return false;
    }

    /**
     * Converts a duration to seconds with a month counted as 31 days, e.g. ONE_MONTH is 86,400 ×
     * 31 = 2,678,400; null and any other value give 0.
     */
    private Long getNumSecondsSubscription(LibrarySubscriptionDurationType type) {
        if (type == null) {
            return 0L;
        } else if (type.equals(LibrarySubscriptionDurationType.ONE_WEEK)) {
            return 60 * 60 * 24 * 7L;
        } else if (type.equals(LibrarySubscriptionDurationType.ONE_MONTH)) {
            return 60 * 60 * 24 * 31L;
        } else if (type.equals(LibrarySubscriptionDurationType.TWO_MONTHS)) {
            return 60 * 60 * 24 * 62L;
        } else if (type.equals(LibrarySubscriptionDurationType.THREE_MONTHS)) {
            return 60 * 60 * 24 * 93L;
        } else if (type.equals(LibrarySubscriptionDurationType.SIX_MONTHS)) {
            return 60 * 60 * 24 * 186L;
        } else if (type.equals(LibrarySubscriptionDurationType.ONE_YEAR)) {
            return 60 * 60 * 24 * 365L;
        } else {
            return 0L;
        }
    }

    /**
     * Store-formatted price from the sku details, or null until those details are set.
     */
    public String getPriceString() {
        if (hasSkuDetails()) {
            return getSkuDetails().getPrice();
        } else {
            return null;
        }
    }
}
