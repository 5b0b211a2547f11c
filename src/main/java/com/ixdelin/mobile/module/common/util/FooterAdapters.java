/*
 * Wraps a RecyclerView adapter in a FooterAdapter carrying one footer from the shared footer
 * layout; callers set the returned wrapper on the list.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapter.FooterAdapter;

public class FooterAdapters {
    public static FooterAdapter createFooterAdapter(Context context, RecyclerView.Adapter adapter) {
        FooterAdapter wrapper = new FooterAdapter(adapter);

        // Each call inflates a new view, so separate wrappers never share one footer.
        View footer = LayoutInflater.from(context).inflate(R.layout.mcommon_recyclerview_footer, null);
        wrapper.addFooterView(footer);
        return wrapper;
    }
}
