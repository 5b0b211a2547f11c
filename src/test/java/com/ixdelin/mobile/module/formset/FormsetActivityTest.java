/*
 * Checks the signed-in user's list of submitted forms, each showing title, time and review state,
 * where a tap opens the form's page in a web view, plus direct uses of CommonApi. The page address
 * carries the user id and session token as query parameters, and the test fetches it through
 * CommonApi's client to see the server accept it and refuse another user's token. Opening the list
 * with no one signed in ends in a toast.
 */
package com.ixdelin.mobile.module.formset;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTestCase;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.formset.activities.FormsetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FormsetActivityTest extends AppTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFormsAndOpensTheirPages() throws Exception {
        signInAsU1();
        FormsetActivity activity = Robolectric.buildActivity(FormsetActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.mformset_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four children: three forms and a closing footer row.
                return list.getChildCount() == 4;
            }
        });
        assertEquals("会员入会申请", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("待审核", text(list.getChildAt(0), R.id.tv_state));
        // Checks that nothing is laid out before the title inside the row's left padding.
        assertEquals(list.getChildAt(0).getPaddingLeft(), list.getChildAt(0).findViewById(R.id.tv_title).getLeft());
        // A scored form shows its score in parentheses after the title, while the title passed to
        // the page omits it.
        assertEquals("咖啡技能测评（92分）", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("2026-11-22 12:40:00", text(list.getChildAt(1), R.id.tv_time));
        assertEquals("已通过", text(list.getChildAt(1), R.id.tv_state));
        assertEquals("未通过", text(list.getChildAt(2), R.id.tv_state));
        assertEquals("没有更多了", ((TextView) list.getChildAt(3)).getText().toString());

        list.getChildAt(1).performClick();
        Intent page = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("咖啡技能测评", page.getStringExtra("intent_key_title"));
        String url = page.getStringExtra("intent_key_url");
        assertEquals("http://localhost:8765/member/formset/f2?maxleap_userid=u1&maxleap_sessiontoken=token-u1-7f3a&platform=Android", url);
        // try-with-resources closes each response body after its code is read.
        try (Response response = CommonApi.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
        // Swapping in the other user's token prefix must give 401.
        try (Response response = CommonApi.getClient().newCall(new Request.Builder().url(url.replace("token-u1", "token-u2")).build()).execute()) {
            assertEquals(401, response.code());
        }
    }

    @Test
    public void aGetWithoutABodyReachesTheServer() throws Exception {
        signInAsU1();
        final List<String> answers = new ArrayList<>();
        // A GET with no body must still go out; the callback records either success or the error
        // message so await sees the outcome.
        CommonApi.send("GET", "/formsets", new CommonApi.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                answers.add("ok");
            }

            @Override
            public void onError(Throwable e) {
                answers.add(e.getMessage());
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        assertEquals("ok", answers.get(0));
    }

    @Test
    public void nobodySignedInGetsNoForms() throws Exception {
        // With no one signed in, setup alone starts loading, and the test passes once the toast
        // appears.
        Robolectric.buildActivity(FormsetActivity.class).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "login required".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
