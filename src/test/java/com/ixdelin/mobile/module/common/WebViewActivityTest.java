/*
 * Drives the web view screen from the page's side: each test calls the installed chrome client as
 * a WebView would, then checks what the screen starts and what the page's callbacks receive. Image
 * and video inputs go to the media picker, and other types go to the system chooser, behind
 * storage and camera permission requests. The picker itself is run for real over a media-store
 * provider holding one file. Titles and the geolocation prompt are covered too. AppTestCase starts
 * the server and signs out before each test.
 */
package com.ixdelin.mobile.module.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixdelin.mobile.AppTestCase;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelectorActivity;
import com.ixdelin.mobile.module.common.util.WebFileChooserClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The page's side is played by the test: it calls the WebView's chrome client as the WebView would. */
public class WebViewActivityTest extends AppTestCase {

    private static final String URL = "http://localhost:8765/member/formset/f2?maxleap_userid=u1&maxleap_sessiontoken=token-u1-7f3a&platform=Android";

    private WebViewActivity activity;
    private WebView webView;
    private WebChromeClient page;
    /**
     * Every value a page callback gets, in arrival order. Tests read it by index, and a cancelled
     * chooser adds null.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void openThePage() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("intent_key_url", URL).putExtra("intent_key_title", "咖啡技能测评");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The first fragment's view is the Tencent SDK WebView. Its getView() gives the Android
        // WebView whose Robolectric shadow holds the chrome client and the last loaded URL.
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) activity.getSupportFragmentManager().getFragments().get(0).getView()).getView();
        page = shadowOf(webView).getWebChromeClient();
    }

    private ValueCallback<Uri[]> filesCallback() {
        return new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };
    }

    private void showFileChooser(final String acceptType) {
        // Asks for several files of the one accept type, without capture; the remaining parameters
        // answer null.
        page.onShowFileChooser(webView, filesCallback(), new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[]{acceptType};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
    }

    /** The device's media store, holding one picture (or video) as id 7. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path of the one file; it must be set before the provider is registered.
         */
        static String file;

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // The picker's listing passes no selection arguments and gets the row. A query with
            // arguments gets it only when the first one is this path. Id 7 is what the content
            // URIs in the assertions end with.
            if (selectionArgs == null || selectionArgs[0].equals(file)) {
                cursor.addRow(new Object[]{7, file});
            }
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Runs the picker screen that was started, ticks what it lists and hands its result back. */
    private void pickAll(int expectedRequestCode, boolean video) throws Exception {
        MediaStoreProvider.file = new File(app.getCacheDir(), "a.jpg").getPath();
        // Registered under the media store's authority, so queries on MediaStore URIs reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        // FragmentActivity puts a fragment's index into the upper 16 bits of the request code, and
        // the mask leaves just the code. That code is 1 for the multiple-file chooser and 2 for
        // the single one.
        assertEquals(expectedRequestCode, started.requestCode & 0xffff);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.mcommon_selector_list);
        // Two rows: the camera entry at 0 and the provider's one file at 1.
        assertEquals(2, list.getCount());
        assertEquals(video ? "拍摄视频" : "拍照", list.getItemAtPosition(0));
        // Taps the file row and then done, as a user would; the picker's result must carry the
        // file's path.
        list.performItemClick(list.getChildAt(1), 1, 1);
        picker.findViewById(R.id.mcommon_selector_done).performClick();
        assertEquals(MediaStoreProvider.file, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0));
        // Hands the picker's result back to the web view screen as the answer to its request. The
        // assertions then expect the path to reach the page as a content URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void showsThePageUnderItsTitle() {
        Toolbar toolbar = activity.findViewById(R.id.mcommon_toolbar);
        assertEquals("咖啡技能测评", toolbar.getTitle().toString());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // A title reported by the page replaces the one taken from the intent.
        page.onReceivedTitle(webView, "技能测评 - 表单");
        assertEquals("技能测评 - 表单", toolbar.getTitle().toString());
    }

    @Test
    public void imageInputPicksPicturesAfterThePermission() throws Exception {
        // All three permissions are granted up front, so the chooser goes straight to the picker
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        showFileChooser("image/*");
        pickAll(1, false);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/images/media/7")}, (Uri[]) received.get(0));
    }

    @Test
    public void videoInputAsksThePermissionAndOpensTheSettingsWhenDenied() throws Exception {
        showFileChooser("video/*");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Permissions are matched to results by position. CAMERA is third, and the results grant
        // the first two (0) and deny it (-1).
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[2]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        // A denial sends the user to this app's details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(activity).getAction());

        // On the second try, with the permissions granted, the picker is reached and its file
        // comes back as a video URI.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        showFileChooser("video/*");
        pickAll(1, true);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/external/video/media/7")}, (Uri[]) received.get(0));
    }

    @Test
    public void aChooserOnTheActivityAsksThePermissionToo() {
        ((com.tencent.smtt.sdk.WebView) activity.getSupportFragmentManager().getFragments().get(0).getView()).setWebChromeClient(new WebFileChooserClient(activity));
        page = shadowOf(webView).getWebChromeClient();
        showFileChooser("image/*");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void aPhotoTakenWhileThePickerIsRecreatedIsPicked() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        showFileChooser("image/*");
        ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ListView list = picker.get().findViewById(R.id.mcommon_selector_list);
        // Row 0 is the camera entry; the tap starts the camera app and sets the capture file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent camera = shadowOf(picker.get()).getNextStartedActivity();
        // Destroys and rebuilds the picker as a configuration change would. Only the saved
        // instance state carries the capture file across.
        picker.recreate();
        // An empty result intent is enough, because the picker returns its own capture file's
        // path, which ends in .jpg for a photo.
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("select_result").get(0).endsWith(".jpg"));
    }

    @Test
    public void fileInputUsesTheSystemChooserAndACancelAnswersNull() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        showFileChooser("application/pdf");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Types other than image and video go to the system's GET_CONTENT chooser. Its data URI
        // must reach the page as a one-element array.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Uri file = Uri.parse("content://downloads/public_downloads/3");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) received.get(0));

        // An empty accept type takes the same route, and a cancel with no data must give the page
        // null rather than an empty array.
        showFileChooser("");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void singleFileChooserGetsItsPick() throws Exception {
        // The older single-file entry point must hand the page one Uri rather than an array, and
        // uses request code 2.
        page.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                received.add(value);
            }
        }, "image/*", "");
        pickAll(2, false);
        assertEquals(Uri.parse("content://media/external/images/media/7"), received.get(0));
    }

    @Test
    public void geolocationPromptAnswersWithTheUsersChoice() {
        page.onGeolocationPermissionsShowPrompt("http://localhost:8765", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                received.add(origin + " " + allow);
            }
        });
        // Pressing the dialog's positive button must grant the prompt's origin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(received.contains("http://localhost:8765 true"));
    }
}
