/*
 * Shows a place's name and address under a title chosen by the caller. When the caller marks the
 * place navigable, a button opens an installed map app on its coordinates through a geo: link.
 * start packs every value into extras and onCreate reads them back. The click handler reads the
 * coordinates only when the button is tapped.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util.Logger;

/**
 * A place's name and address; when navigable, a button hands its coordinates to the device's map apps.
 */
public class MapNaviActivity extends AppCompatActivity {

    /**
     * The extra keys written here are the ones onCreate reads. A key renamed on one side only
     * falls back to null, false or 0 there.
     */
    public static void start(Context context, String title, String name, String address, boolean navigable, double latitude, double longitude) {
        context.startActivity(new Intent(context, MapNaviActivity.class)
                .putExtra("title", title)
                .putExtra("name", name)
                .putExtra("address", address)
                .putExtra("navigable", navigable)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_map_navi);
        final Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.mcommon_map_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.mcommon_map_address)).setText(intent.getStringExtra("address"));
        View naviButton = findViewById(R.id.mcommon_map_navi);
        // Without the navigable extra, the default false hides the button, so the listener below
        // is never reached.
        naviButton.setVisibility(intent.getBooleanExtra("navigable", false) ? View.VISIBLE : View.GONE);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For latitude 30.25 and longitude 120.16, point is "30.25,120.16". A missing
                // extra reads as 0.
                String point = intent.getDoubleExtra("latitude", 0) + "," + intent.getDoubleExtra("longitude", 0);
                try {
                    // The link names the point twice, once as the map position and once as the
                    // query, with the escaped address in parentheses as its label:
                    // geo:30.25,120.16?q=30.25,120.16(label).
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(intent.getStringExtra("address")) + ")")));
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app handles geo: links; a toast replaces the crash.
                    Logger.toast(MapNaviActivity.this, R.string.mcommon_map_no_app);
                }
            }
        });
    }
}
