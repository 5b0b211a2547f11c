/*
 * Builds one list from the media store's file paths, newest first, with an optional camera entry
 * at the top, and returns the chosen paths in the result extra. In multiple mode, rows are ticked
 * and the done button collects them; otherwise a tap on a file finishes at once. The camera entry
 * starts the camera app writing into a new file. That file's path is kept across recreation in the
 * saved state and returned when the camera answers OK.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdelin.mobile.module.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the device's images, or videos, lets them be ticked and returns their paths in
 * "select_result"; with the camera shown, the first entry takes a new one with the camera app.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    static final String EXTRA_VIDEO = "video";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_MULTI = "multi";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 100;

    private ListView listView;
    /**
     * Holds paths, with the camera label at index 0 when showCamera is set, so a list position is
     * an index here. With the camera on and three pictures, the size is 4 and the newest picture
     * sits at position 1.
     */
    private final ArrayList<String> entries = new ArrayList<>();
    private boolean video;
    private boolean showCamera;
    /**
     * The file the camera was told to write. It is restored in onCreate so that an answer arriving
     * after the activity was recreated still finds it.
     */
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_image_selector);
        video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        final boolean multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        if (savedInstanceState != null) {
            captureFile = (File) savedInstanceState.getSerializable("capture_file");
        }

        if (showCamera) {
            entries.add(getString(video ? R.string.mcommon_take_video : R.string.mcommon_take_photo));
        }
        Uri media = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the DATA column, the file path, is read, sorted by DATE_ADDED descending. A null
        // cursor leaves just the camera entry, if any.
        Cursor cursor = getContentResolver().query(media, new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                entries.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            }
            cursor.close();
        }

        listView = (ListView) findViewById(R.id.mcommon_selector_list);
        // In CHOICE_MODE_NONE no row gets checked, which is why single mode finishes from the tap
        // handler rather than the done button.
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, entries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    // In multiple mode the tap also ticks the camera row; unticking it keeps its
                    // label out of the done result.
                    listView.setItemChecked(0, false);
                    openCamera();
                } else if (!multi) {
                    finishWith(new ArrayList<>(Collections.singletonList(entries.get(position))));
                }
            }
        });
        findViewById(R.id.mcommon_selector_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                // This is null in CHOICE_MODE_NONE, so done in single mode returns an empty list.
                // Positions with a false value were ticked and then unticked, and are skipped.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        selected.add(entries.get(checked.keyAt(i)));
                    }
                }
                finishWith(selected);
            }
        });
    }

    private void openCamera() {
        captureFile = new File(getExternalFilesDir(null), System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("capture_file", captureFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture leaves the picker open for another choice.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            finishWith(new ArrayList<>(Collections.singletonList(captureFile.getAbsolutePath())));
        }
    }

    private void finishWith(ArrayList<String> selected) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
        finish();
    }
}
