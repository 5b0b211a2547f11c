/*
 * Gathers request settings on a fresh builder, then into() tags the view with the url, shows the
 * placeholder and downloads through CommonApi's OkHttp client. The response is decoded, optionally
 * cut to a circle, and handed to show(). show() runs on the main thread and applies the result
 * only if the view's tag still holds this url.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the placeholder, downloads the picture off the main thread and sets it on the view,
 * unless the view has since been given another url; the error picture when that fails.
 */
public class ImageLoader {

    private String url;
    private int placeholder;
    private int error;
    private boolean circle;
    private boolean centerCrop;

    /**
     * The context is not used; each call gives a separate loader, so settings are not shared
     * between requests.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        this.error = resId;
        return this;
    }

    public ImageLoader circle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public ImageLoader centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public ImageLoader build() {
        return this;
    }

    public void into(final ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // show() compares against this tag later, so a view reused for another url ignores this
        // request's late result.
        view.setTag(R.id.mcommon_image_url, url);
        view.setImageResource(placeholder);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A null or unparseable url shows the error resource at once and sends no request.
        if (httpUrl == null) {
            view.setImageResource(error);
            return;
        }
        CommonApi.getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(view, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the status. A non-success status and bytes
                // BitmapFactory cannot decode both give null, and so the error picture.
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                show(view, bitmap != null && circle ? toCircle(bitmap) : bitmap);
            }
        });
    }

    private void show(final ImageView view, final Bitmap bitmap) {
        // OkHttp calls back on a background thread, so the view is touched only from the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!url.equals(view.getTag(R.id.mcommon_image_url))) {
                    return;
                }
                if (bitmap == null) {
                    view.setImageResource(error);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Example: a 200x100 source gives a 100x100 output with a circle of radius 50 at its centre.
     * The shader is not moved, so the source's top-left 100x100 square fills the circle.
     */
    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
