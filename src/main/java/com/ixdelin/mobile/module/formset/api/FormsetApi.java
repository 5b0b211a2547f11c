/*
 * Lazily created single instance wrapping the /formsets request: getFormsets sends a GET with no
 * body through CommonApi, passing the callback and a Gson TypeToken for ArrayList of FormsetInfo
 * as the reply type.
 */
package com.ixdelin.mobile.module.formset.api;

import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.ArrayList;

public class FormsetApi {

    private static FormsetApi instance;

    public static FormsetApi getInstance() {
        if (instance == null) {
            instance = new FormsetApi();
        }
        return instance;
    }

    /**
     * The signed-in user's submitted forms.
     */
    public void getFormsets(ApiCallback<ArrayList<FormsetInfo>> callback) {
        // The anonymous subclass keeps the generic type, which a plain class literal would lose to
        // erasure.
        CommonApi.send("GET", "/formsets", null, new TypeToken<ArrayList<FormsetInfo>>() {
        }.getType(), callback);
    }
}
