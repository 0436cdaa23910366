// Stands in for the ad SDK's offer wall entry: a plain stand-in with nothing to show.
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {

    public static void showOffers(Context context) {
    }

    public static void setUserName(Context context, String name) {
    }
}
