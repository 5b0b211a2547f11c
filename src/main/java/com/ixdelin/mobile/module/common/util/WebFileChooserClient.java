/*
 * Serves as a WebView chrome client for a page inside either an Activity or a Fragment, and
 * handles web file inputs by opening an image picker, a video picker or the system content
 * chooser. onShowFileChooser, with a Uri[] callback and request code 1, and openFileChooser, with
 * a single-Uri callback and request code 2, store the callback, choose the picker from the accept
 * type and record whether video was asked for. The picker is started with startActivityForResult
 * on the host, so the result only returns when the host passes its own activity result to
 * onActivityResult. That method turns the selected file paths into MediaStore content URIs and
 * hands them to the stored callback. The class also answers geolocation prompts with a dialog and
 * copies page titles into an optional toolbar.
 */
package com.ixdelin.mobile.module.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelectorActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.VideoSelector;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public class WebFileChooserClient extends WebChromeClient {

    /**
     * Exactly one of fragment or activity is set, depending on the constructor. Every method
     * checks activity first.
     */
    private Fragment fragment;
    private Activity activity;
    /**
     * Callbacks wait here until onActivityResult delivers a result or null; each is set back to
     * null after delivery.
     */
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Chooses whether returned paths are resolved against the image or the video MediaStore table.
     */
    private boolean isVideoChooser;
    /**
     * 1 for the multi-file path and 2 for the single-Uri path. It is passed as the request code
     * and checked again in onActivityResult.
     */
    private int pickRequestCode = 1;
    private Toolbar toolbar;


    public WebFileChooserClient(Activity activity) {
        this.activity = activity;
    }

    public WebFileChooserClient(Activity activity, Toolbar toolbar){
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public WebFileChooserClient(Fragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
    }

    /**
     * Turns a file path into a content URI. An existing MediaStore row with the same _data path
     * gives EXTERNAL_CONTENT_URI/&lt;id&gt;, for example id 42 gives .../42. A file on disk with
     * no row gets a new row inserted. A missing file gives null.
     */
    private static Uri queryImageUri(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            File file = new File(filePath);
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup against the video table. The projection borrows the image _ID constant, which is
     * the same shared _id column name.
     */
    private static Uri queryVideoUri(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            File file = new File(filePath);
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void openImagePicker() {
        if (activity != null) {
            ImageSelector.create(activity)
                    .showCamera(true)
                    .multi()
                    .start(activity, pickRequestCode);
        } else if (fragment != null) {
            ImageSelector.create(fragment.getActivity())
                    .showCamera(true)
                    .multi()
                    .start(fragment, pickRequestCode);
        }
    }

    private void openVideoPicker() {
        if (activity != null) {
            VideoSelector.create(activity)
                    .showCamera(true)
                    .multi()
                    .start(activity, pickRequestCode);
        } else if (fragment != null) {
            VideoSelector.create(fragment.getActivity())
                    .showCamera(true)
                    .multi()
                    .start(fragment, pickRequestCode);
        }
    }


    /**
     * Fragment hosts resolve the activity only at call time, because the fragment may not be
     * attached when the client is built.
     */
    private Activity hostActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    /**
     * An activity host must be a FragmentActivity, or this cast fails when a permission request
     * starts from onShowFileChooser.
     */
    private RxPermissions rxPermissions() {
        return fragment != null ? new RxPermissions(fragment) : new RxPermissions((FragmentActivity) activity);
    }

    /**
     * Storage and camera permissions come before the picker, since the selector offers a camera
     * option. On refusal the app's system settings page is opened and the web callback is left
     * pending.
     */
    @SuppressLint("CheckResult")
    private void requestVideoPermissionsThenPick() {
        rxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    openVideoPicker();
                } else {
                    Uri packageURI = Uri.fromParts("package", hostActivity().getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    hostActivity().startActivity(intent);
                }
            }
        });
    }


    @SuppressLint("CheckResult")
    private void requestImagePermissionsThenPick() {
        rxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    openImagePicker();
                } else {
                    Uri packageURI = Uri.fromParts("package", hostActivity().getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    hostActivity().startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestFilePermissionThenOpen(){
        // Browsing files only needs read access to storage.
        rxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    openFileSystemChooser();
                } else {
                    Uri packageURI = Uri.fromParts("package", hostActivity().getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    hostActivity().startActivity(intent);
                }
            }
        });
    }

    private void openFileSystemChooser() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (activity != null) {
            activity.startActivityForResult(intent, pickRequestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, pickRequestCode);
        }
    }

    public ValueCallback<Uri[]> getFilesCallback() {
        return filesCallback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel or failure: the pending callback gets null. The single-Uri callback is checked
        // first.
        if (resultCode != Activity.RESULT_OK) {
            if (getUriCallback() != null) {
                getUriCallback().onReceiveValue(null);
                setUriCallback(null);
            } else if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
                setFilesCallback(null);
            }
            return;
        }

        Uri[] results = null;
        ArrayList<String> selectedFiles;

        // request code 1 delivers to the multi-file callback, 2 to the single-uri callback
        if (requestCode == 1 || requestCode == 2) {
            // The selector returns absolute paths, which are turned into content URIs one by one.
            // A path that cannot be resolved leaves a null slot, so the array length always
            // matches the selection size.
            selectedFiles = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (selectedFiles != null && selectedFiles.size() > 0) {
                results = new Uri[selectedFiles.size()];
                for (int i = 0; i < selectedFiles.size(); i++) {
                    Uri result = null;
                    if (activity != null) {
                        if (!isVideoChooser) {
                            result = queryImageUri(activity, selectedFiles.get(i));
                        } else {
                            result = queryVideoUri(activity, selectedFiles.get(i));
                        }
                    } else if (fragment != null) {
                        if (!isVideoChooser) {
                            result = queryImageUri(fragment.getActivity(), selectedFiles.get(i));
                        } else {
                            result = queryVideoUri(fragment.getActivity(), selectedFiles.get(i));
                        }
                    }
                    if (result != null) {
                        results[i] = result;
                    }
                }
            } else {
                // No selector list means the result came from the system chooser, so its single
                // data URI is used. If there is none, the waiting callback gets null.
                if (data.getData() == null) {
                    if (getUriCallback() != null) {
                        getUriCallback().onReceiveValue(null);
                        setUriCallback(null);
                    } else if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                    }
                    return;
                } else {
                    results = new Uri[]{data.getData()};
                }
            }
        } else {
            // Any other request code only cancels a pending single-Uri callback.
            if (getUriCallback() != null) {
                getUriCallback().onReceiveValue(null);
                setUriCallback(null);
            }
            return;
        }


        switch (requestCode) {
            case 1:
                getFilesCallback().onReceiveValue(results);
                setFilesCallback(null);
                break;

            case 2:
                // The single-Uri path delivers only the first selected URI, so picking two images
                // passes results[0] and drops the second.
                getUriCallback().onReceiveValue(results[0]);
                setUriCallback(null);
                break;

        }

    }

    public void setFilesCallback(ValueCallback<Uri[]> filesCallback) {
        this.filesCallback = filesCallback;
    }

    public ValueCallback<Uri> getUriCallback() {
        return uriCallback;
    }

    public void setUriCallback(ValueCallback<Uri> uriCallback) {
        this.uriCallback = uriCallback;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        // Without a host context, no dialog can be shown, so the request is denied and not
        // retained.
        Context context = activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
        if (context == null) {
            callback.invoke(origin, false, false);
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(origin + " wants to use your location")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second argument grants access; the third, false, means the
                            // choice is not remembered for this origin.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (toolbar != null){
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback and request code are stored before any permission request, because the
        // permission result may start the picker at once.
        filesCallback = filePathCallback;
        pickRequestCode = 1;

        String[] acceptTypes = fileChooserParams.getAcceptTypes();

        // Only the first accepted type is checked, by substring, and the array is assumed to have
        // at least one entry. Any type without "video" or "image", such as ".pdf", opens the
        // generic file chooser.
        if (acceptTypes[0].contains("video")) {
            requestVideoPermissionsThenPick();
            // The flag is read only when the pick result arrives, after this line has run, so
            // setting it after the request does not change which table is used.
            isVideoChooser = true;
        } else if (acceptTypes[0].contains("image")) {
            requestImagePermissionsThenPick();
            isVideoChooser = false;
        } else {
            requestFilePermissionThenOpen();
            isVideoChooser = false;
        }

        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uriCallback = uploadFile;
        pickRequestCode = 2;

        if (acceptType.contains("video")) {
            openVideoPicker();
            isVideoChooser = true;
        } else if (acceptType.contains("image")) {
            openImagePicker();
            isVideoChooser = false;
        } else {
            openFileSystemChooser();
            isVideoChooser = false;
        }
    }

}
