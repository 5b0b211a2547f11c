/*
 * Shows the forms fetched from /formsets in a vertical list: onCreate sets the layout, gives the
 * list a linear layout manager, then asks FormsetApi for the forms. The adapter is attached only
 * when the request succeeds, as a FooterAdapters wrapper around a FormsetAdapter over the returned
 * list. On error Logger.toast reports it and the list keeps no adapter.
 */
package com.ixdelin.mobile.module.formset.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.common.util.FooterAdapters;
import com.ixdelin.mobile.module.common.util.Logger;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.adapter.FormsetAdapter;
import com.ixdelin.mobile.module.formset.api.FormsetApi;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.ArrayList;

/**
 * The signed-in user's submitted forms.
 */
public class FormsetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mformset_activity_formset);
        // Final so the anonymous callback below can reach it.
        final RecyclerView list = (RecyclerView) findViewById(R.id.mformset_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        FormsetApi.getInstance().getFormsets(new ApiCallback<ArrayList<FormsetInfo>>() {
            @Override
            public void onSuccess(ArrayList<FormsetInfo> formsets) {
                list.setAdapter(FooterAdapters.createFooterAdapter(FormsetActivity.this, new FormsetAdapter(FormsetActivity.this, formsets)));
            }

            @Override
            public void onError(Throwable e) {
                Logger.toast(FormsetActivity.this, e);
            }
        });
    }
}
