package com.zaltevik.adarshmitr;

import android.content.Context;
import android.provider.Settings;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.library.SessionManager;
import com.zaltevik.adarshmitr.library.Functions;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.lang.reflect.Field;

import stubserver.Store;
import stubserver.TestServer;

/**
 * Shared test set-up: users on the stand-in server, and a user signed in on this device the way LoginActivity
 * leaves one (user row, session, AppConfig.UID).
 */
final class Fixtures {

    static final String DEVICE = "test-device";

    private Fixtures() {
    }

    static Store store() {
        return TestServer.get().store;
    }

    /** A new user on the server, with a mobile number no other test uses. */
    static Map<String, Object> user(String name, boolean kyc, boolean editor) {
        Store store = store();
        synchronized (store) {
            String phone = String.valueOf(7000000000L + store.nextId("testPhone"));
            Map<String, Object> u = store.newUser(name, phone + "@example.com", phone);
            u.put("isKYC", kyc ? "1" : "0");
            for (int i = 1; i <= 4; i++) u.put("layout" + i, editor ? "1" : "0");
            return u;
        }
    }

    /** Static app state back to that of a fresh process, and this device's id. */
    static void resetApp() {
        AppConfig.UID = null;
        AppConfig.isKYC = false;
        AppConfig.isBlock = false;
        AppConfig.verifiedUser = false;
        AppConfig.privateUser = null;
        AppConfig.layoutOne = true;
        AppConfig.layoutTwo = false;
        AppConfig.layoutThree = false;
        AppConfig.layoutFour = false;
        AppConfig.netStat = true;
        AppConfig.isNotMoving = true;
        AppConfig.usScr = false;
        AppConfig.appID = DEVICE;
        // Functions.NetStat watches the network once per process; each test has a new application
        try {
            Field watcher = Functions.class.getDeclaredField("netReceiver");
            watcher.setAccessible(true);
            watcher.set(null, null);
        } catch (ReflectiveOperationException ignored) {
            // no watcher kept
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Signs the user in on this device as the login screen does. */
    static void signIn(Map<String, Object> user) {
        resetApp();
        Context c = RuntimeEnvironment.getApplication();
        SQLiteHandler db = new SQLiteHandler(c);
        db.deleteUsers();
        HashMap<String, String> row = new HashMap<>();
        synchronized (store()) {
            for (Map.Entry<String, Object> e : user.entrySet()) row.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        // the login reply leaves out an empty avatar (AuthApi.userReply)
        if ("".equals(row.get("avatar"))) row.remove("avatar");
        db.addUser(row);
        new SessionManager(c).setLogin(true);
        AppConfig.UID = row.get("uid");
        // as the splash screen leaves it on a phone without a push token
        AppConfig.GCM_ID = "";
    }
}
