/*
 * Checks the account store across simulated app restarts. The saved account must be encrypted on
 * disk and later edits must survive a restart. Logout must wipe the account, the cart and
 * danmaka_file preferences and the sticky login event. A visitor or an unreadable file must count
 * as signed out. These tests run without AppTestCase, so no server is started.
 */
package com.ixdelin.mobile.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.RecentAddressStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File accountFile = new File(app.getFilesDir(), "account.txt");

    /** A new start of the app: the store reads account.txt again. */
    private static AccountStore restart() throws Exception {
        // Clears the private static singleton through reflection, so the next getInstance builds a
        // new store that loads account.txt from scratch. This relies on the field being named
        // instance.
        Field instance = AccountStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AccountStore.getInstance();
    }

    @Test
    public void keepsTheAccountEncryptedAndItsUpdates() throws Exception {
        assertTrue(restart().saveAccount(app, "{\"id\":\"u1\",\"nickName\":\"林小夕\",\"icon\":\"http://localhost:8765/images/u1.png\","
                + "\"sessionToken\":\"token-u1-7f3a\",\"integral\":\"20\",\"continuousSignCount\":3,\"defaultAddressId\":\"0\"}"));
        // The token in plain text anywhere in the file fails this check; only an encrypted form
        // may be stored.
        assertFalse(new String(Files.readAllBytes(accountFile.toPath()), StandardCharsets.UTF_8).contains("token-u1-7f3a"));

        AccountStore store = restart();
        assertFalse(store.isNotLoggedIn(app));
        assertEquals("u1", store.getUserId(app));
        assertEquals("林小夕", store.getNickName(app));
        assertEquals("http://localhost:8765/images/u1.png", store.getIcon(app));
        assertEquals("token-u1-7f3a", store.getSessionToken(app));
        assertEquals("20", store.getIntegral(app));
        assertEquals(3, store.getContinuousSignCount(app));
        // A saved defaultAddressId of "0" reads back as empty, as if none were set.
        assertEquals("", store.getDefaultAddressId(app));

        store.putAccountValue(app, "nickName", "小夕");
        store.updateIntegral(app, "35");
        store.setDefaultAddressId(app, "12");
        store.addAddressId(app, "12");
        store.addAddressId(app, "15");
        store.addAddressId(app, "12");
        // Adds 12, 15 and 12, then removes 12. However the store treats the repeat, no 12 may
        // remain, so the list must read back as just "15".
        store.removeAddressId(app, "12");

        store = restart();
        assertEquals("小夕", store.getNickName(app));
        assertEquals("35", store.getIntegral(app));
        assertEquals("12", store.getDefaultAddressId(app));
        assertEquals("[\"15\"]", store.getAccountValue(app, "addressIds").toString());
    }

    @Test
    public void logoutForgetsTheAccountAndItsTraces() throws Exception {
        AccountStore store = restart();
        store.saveAccount(app, "{\"id\":\"u1\",\"sessionToken\":\"token-u1-7f3a\"}");
        app.getSharedPreferences("cart", Context.MODE_PRIVATE).edit().putString("p1", "2").commit();
        app.getSharedPreferences("danmaka_file", Context.MODE_PRIVATE).edit().putString("d", "hi").commit();
        // Posted as a sign-in would leave it, so that logout's removal of it can be checked.
        EventBus.getDefault().postSticky(new AMEvent.Logined());

        store.logout(app);
        assertTrue(store.isNotLoggedIn(app));
        assertFalse(accountFile.exists());
        assertTrue(app.getSharedPreferences("cart", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("danmaka_file", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(EventBus.getDefault().getStickyEvent(AMEvent.Logined.class));
        assertTrue(restart().isNotLoggedIn(app));
    }

    @Test
    public void aVisitorOrAnUnreadableFileIsNotSignedIn() throws Exception {
        AccountStore store = restart();
        // The type 4 account is stored but does not count as signed in. updateIntegral is ignored
        // for it, leaving the integral at its default "0".
        store.saveAccount(app, "{\"id\":\"u9\",\"type\":4}");
        assertTrue(store.isNotLoggedIn(app));
        store.updateIntegral(app, "10");
        assertEquals("0", store.getIntegral(app));

        // Overwrites the file with bytes that cannot be decrypted. The restarted store must then
        // report nobody signed in, a null user id and an empty token.
        Files.write(accountFile.toPath(), "not the app's cipher text".getBytes(StandardCharsets.UTF_8));
        store = restart();
        assertTrue(store.isNotLoggedIn(app));
        assertNull(store.getUserId(app));
        assertEquals("", store.getSessionToken(app));
    }

    @Test
    public void remembersTheRecentAddressAndDeliveryPointPerArea() {
        RecentAddressStore.setRecentAddressId(app, "12");
        // The delivery point is keyed by both codes, so asking with a different second code finds
        // nothing.
        RecentAddressStore.setRecentDeliveryPoint(app, "86", "330100", "p7");
        assertEquals("12", RecentAddressStore.getRecentAddressId(app));
        assertEquals("p7", RecentAddressStore.getRecentDeliveryPoint(app, "86", "330100"));
        assertNull(RecentAddressStore.getRecentDeliveryPoint(app, "86", "110000"));
    }
}
