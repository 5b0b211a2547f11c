/*
 * Stores the last chosen address id and, for each country-and-area pair, the last delivery point
 * id through PrefsUtils, in two preference groups; each getter reads the same key its setter
 * writes.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

public class RecentAddressStore {
    public static String getRecentAddressId(Context mContext) {
        // null is the fallback passed for an id that was never stored.
        return PrefsUtils.getString(mContext, "recently_address_id", "address_id", null);
    }

    /**
     * The key joins both ids, so country 86 with area 3 gives delivery_86_3, and a null id becomes
     * the text null in the key.
     */
    public static String getRecentDeliveryPoint(Context mContext, String countryId, String areaId) {
        return PrefsUtils.getString(mContext, "recent_delivery_point", String.format("delivery_%s_%s", countryId, areaId), null);
    }

    public static void setRecentAddressId(Context mContext, String addressId) {
        PrefsUtils.putString(mContext, "recently_address_id", "address_id", addressId);
    }

    public static void setRecentDeliveryPoint(Context mContext, String countryId, String areaId, String id) {
        PrefsUtils.putString(mContext, "recent_delivery_point", String.format("delivery_%s_%s", countryId, areaId), id);
    }
}
