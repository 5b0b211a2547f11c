/*
 * Keeps the signed-in user's account record as a JSON object, stored encrypted in the private file
 * account.txt and cached in memory in a single shared instance. Reads go through loadAccountJson,
 * which decrypts and parses the file once and then serves the cached object. Writes go through
 * saveAccount or saveAccountJson, which clear both caches, delete the file, write the encrypted
 * JSON again and re-cache it only on success. The typed getters catch every exception and return a
 * fallback ("", "0", 0 or null) instead of throwing. logout drops the record, ends the IM session,
 * clears cart-related preferences and removes the sticky login event.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.maxleap.MLInstallation;
import com.maxleap.im.DataHandler;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.ixdelin.mobile.module.common.CommonManager;
import com.ixdelin.mobile.module.common.models.AMEvent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    private static AccountStore instance;
    /**
     * Parsed account record; null means the next loadAccountJson call rereads and decrypts the
     * file.
     */
    private JSONObject accountJson;
    /**
     * Memo of the "id" field, filled lazily by getUserId and reset on every save or logout so it
     * cannot outlive the record it came from.
     */
    private String cachedUserId;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }

        return instance;
    }

    /**
     * Empties three preference files; apply() queues the writes asynchronously, so callers should
     * not expect them on disk when this returns.
     */
    private void clearCartPreferences(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cart", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();

        // clear b2b2c cart preferences
        SharedPreferences b2b2cPreferences = context.getSharedPreferences("cart_b2b2c", Context.MODE_PRIVATE);
        b2b2cPreferences.edit().clear().apply();
        // clear danmaka content
        SharedPreferences danmakaPreferences = context.getSharedPreferences("danmaka_file", Context.MODE_PRIVATE);
        danmakaPreferences.edit().clear().apply();
    }

    /**
     * Returns null when the record is missing, when key is absent or not an object, or when
     * nestedKey is absent, because the null from loadAccountJson also ends up in the catch.
     */
    public Object getNestedValue(Context context, String key, String nestedKey) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            return jsonObject.getJSONObject(key).get(nestedKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In-memory state is dropped before the file is deleted, so no later read can return the old
     * record from cache.
     */
    public void logout(Context context) {
        accountJson = null;
        cachedUserId = null;

        Logger.log("========account file is delete:" + context.deleteFile("account.txt"));
        destroyParrotSession();
        clearCartPreferences(context);
        EventBus.getDefault().removeStickyEvent(AMEvent.Logined.class);
    }

    /**
     * The body is parsed before anything is deleted, so malformed JSON returns false and leaves
     * the old file in place. The cache stays null on any failure, which makes the next read go
     * back to whatever is on disk.
     */
    public boolean saveAccount(Context context, String jsonBody) {
        accountJson = null;
        cachedUserId = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonBody);
            Logger.log("========account file is delete:" + context.deleteFile("account.txt"));
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("account.txt", Context.MODE_PRIVATE))) {
                outputStreamWriter.write(Crypto.encrypt(jsonBody));
            }
            accountJson = jsonObject;
        } catch (IOException e) {
            Logger.log("Exception ======= File write failed: " + e.toString());
            return false;
        } catch (JSONException e){
            Logger.log("Exception ======= fail to json format: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Read-modify-write of one top-level key; a missing record makes put fail on null and the
     * method returns false.
     */
    public boolean putAccountValue(Context context, String key, Object value) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            jsonObject.put(key, value);

            return saveAccountJson(context, jsonObject);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike saveAccount, the object is already parsed. The file is deleted before being written,
     * and accountJson is set only after the encrypted write has gone through.
     */
    public boolean saveAccountJson(Context context, JSONObject jsonObject) {
        this.accountJson = null;
        this.cachedUserId = null;

        Logger.log("========account file is delete:" + context.deleteFile("account.txt"));

        String jsonString = jsonObject.toString();

        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("account.txt", Context.MODE_PRIVATE))) {
            outputStreamWriter.write(Crypto.encrypt(jsonString));
            accountJson = jsonObject;
        } catch (IOException e) {
            Logger.log("Exception ======= File write failed: " + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Runs only when the IM client is initialised. It first resets the shared IM state in
     * CommonManager, then asks for a logout under this device's installation id and calls destroy
     * right away without waiting for the logout callback. Any exception from this sequence is
     * swallowed.
     */
    public void destroyParrotSession() {
        if (MLParrot.getInstance() != null && MLParrot.getInstance().isInited()) {
            CommonManager.getInstance().resetImState();
            CommonManager.getInstance().unReadChatMsgNum = 0;
            CommonManager.getInstance().clearImCache();
            CommonManager.getInstance().releaseImResources();
            try {
                MLInstallation installation = MLInstallation.getCurrentInstallation();
                final String installationId = installation.getInstallationId();
                MLParrot.getInstance().logOut(installationId, new DataHandler<Void>() {
                    public void handleLogOut(Void aVoid) {
                        Logger.log("MLParrot logOut!!!");
                    }

                    @Override
                    public void onSuccess(Void v) {
                        handleLogOut(v);
                    }

                    @Override
                    public void onError(ParrotException e) {

                    }
                });
                MLParrot.getInstance().destroy();
            } catch (Exception e) {
            }
        }
    }

    public boolean isNotLoggedIn(Context context) {
        try {
            JSONObject jsonObject = loadAccountJson(context);

            // Operator precedence groups this as (type present and equal to 4) OR no user id, so
            // either condition alone counts as not logged in.
            if (jsonObject.has("type") && jsonObject.getInt("type") == 4 || TextUtils.isEmpty(getUserId(context))) return true;
        } catch (Exception e) {
            // A missing or unreadable record makes has() throw on null and lands here, which also
            // counts as not logged in.
            return true;
        }

        return false;
    }

    /**
     * Writes only when the record already has an "integral" key. A record without it, or none at
     * all, returns true with nothing written.
     */
    public boolean updateIntegral(Context context, String integral) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            if (jsonObject != null && jsonObject.has("integral")) {
                jsonObject.put("integral", integral);
                return saveAccountJson(context, jsonObject);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * After the first successful read the id is served from memory. A failed read returns null and
     * leaves the memo empty, so the next call tries again.
     */
    public String getUserId(Context context) {
        if (cachedUserId == null) {
            try {
                cachedUserId = loadAccountJson(context).getString("id");
            } catch (Exception e) {
                return null;
            }
        }
        return cachedUserId;
    }

    public boolean setDefaultAddressId(Context context, String addressId) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            // Saves only when the stored id is missing, empty or different. Re-setting the same id
            // returns true without touching the file.
            if (!jsonObject.has("defaultAddressId") || TextUtils.isEmpty(jsonObject.getString("defaultAddressId")) || !jsonObject.getString("defaultAddressId").equals(addressId)) {
                jsonObject.put("defaultAddressId", addressId);
                return saveAccountJson(context, jsonObject);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getNickName(Context context) {
        try {
            String nickName = loadAccountJson(context).getString("nickName");
            return nickName != null ? nickName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Duplicates are found by numeric comparison: the id string is parsed and compared with each
     * entry through getInt, so "007" matches a stored 7. New ids are appended as strings, and a
     * non-numeric id throws and returns false.
     */
    public boolean addAddressId(Context context, String addressId) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            JSONArray jsonArray;
            if (jsonObject.has("addressIds")) {
                jsonArray = jsonObject.getJSONArray("addressIds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (Integer.valueOf(addressId) == jsonArray.getInt(i)) {
                        return true;
                    }
                }
            } else {
                jsonArray = new JSONArray();
            }

            jsonArray.put(addressId);
            jsonObject.put("addressIds", jsonArray);
            return saveAccountJson(context, jsonObject);
        } catch (Exception e) {
            return false;
        }
    }

    public int getContinuousSignCount(Context context) {

        Integer count = null;
        try {
            // A missing record or key leaves count null, which becomes 0.
            count = loadAccountJson(context).getInt("continuousSignCount");
        } catch (Exception ignored) {

        }

        return count == null ? 0 : count;
    }

    public boolean removeAddressId(Context context, String addressId) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            // Throws when the record has no "addressIds", so the method returns false with nothing
            // saved.
            JSONArray jsonArray = jsonObject.getJSONArray("addressIds");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (Integer.valueOf(addressId) == jsonArray.getInt(i)) {
                    // JSONArray here offers no remove call, so the backing list field "values" is
                    // reached by reflection and only the first matching entry is removed. The
                    // record is saved even when nothing matched.
                    Field field = JSONArray.class.getDeclaredField("values");
                    field.setAccessible(true);
                    List<Object> values = (List<Object>) field.get(jsonArray);
                    values.remove(i);
                    break;
                }
            }

            return saveAccountJson(context, jsonObject);
        } catch (Exception e) {
            return false;
        }
    }

    public Object getAccountValue(Context context, String key) {
        try {
            JSONObject jsonObject = loadAccountJson(context);
            return jsonObject.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing record, missing key or read failure all give "0".
     */
    public String getIntegral(Context context) {
        String integral = null;
        try {
            JSONObject jsonObject = loadAccountJson(context);
            if (jsonObject != null && jsonObject.has("integral")) {
                integral = jsonObject.getString("integral");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return integral != null ? integral : "0";
    }

    public String getIcon(Context context) {
        try {
            String icon = loadAccountJson(context).getString("icon");
            return icon != null ? icon : "";
        } catch (Exception e) {
            return "";
        }
    }

    public String getSessionToken(Context context) {
        try {
            String sessionToken = loadAccountJson(context).getString("sessionToken");
            return sessionToken != null ? sessionToken : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stored "0" is treated as no default address and mapped to "".
     */
    public String getDefaultAddressId(Context context) {
        String addressId = "";
        try {
            JSONObject jsonObject = loadAccountJson(context);
            if (jsonObject.has("defaultAddressId")) {
                addressId = jsonObject.getString("defaultAddressId");

                if (addressId.equals("0")) {
                    addressId = "";
                }
            }
        } catch (Exception ignored) {
        }

        return addressId;
    }

    /**
     * A null result means no usable record: no file, a read error, a decryption error or bad JSON.
     * accountJson stays null, so each later call tries to read again. Line breaks are dropped
     * while reading, because the lines are concatenated before decryption.
     */
    public JSONObject loadAccountJson(Context context) {
        if (accountJson == null) {
            try (InputStream inputStream = context.openFileInput("account.txt")) {

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ( (line = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(line);
                    }

                    String jsonString = stringBuilder.toString();
                    accountJson = new JSONObject(Crypto.decrypt(jsonString));
                }
            } catch (FileNotFoundException e) {
                Logger.log("Exception ======= File not found: " + e.toString());
                return null;
            } catch (IOException e) {
                Logger.log("Exception ======= Can not read file: " + e.toString());
                return null;
            } catch (JSONException e){
                Logger.log("Exception ======= Json exception " + e.toString());
                return null;
            } catch (Exception e) {
                Logger.log("Exception =======" + e.toString());
                return null;
            }
        }

        return accountJson;
    }
}
