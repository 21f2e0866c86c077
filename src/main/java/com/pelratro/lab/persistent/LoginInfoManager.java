/*
 * Saves and reads one user code and password pair in a private SharedPreferences file, through a
 * single eagerly built instance.
 */
package com.pelratro.lab.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.pelratro.lab.common.app.App;

/**
 * 保存登录账号和密码
 */
public class LoginInfoManager {

    private static final String PREFS_NAME = "login_info";
    private static final String KEY_USER_CODE = "user_code";
    private static final String KEY_PASSWORD = "password";
    private static final LoginInfoManager sInstance = new LoginInfoManager();

    public static LoginInfoManager getInstance() {
        return sInstance;
    }

    public void setUserCodeNPass(Context context, String userCode, String pwd) {
        // Both values go in one edit, so a reader sees both new values or neither.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_CODE, userCode)
                .putString(KEY_PASSWORD, pwd)
                .apply();
    }

    public Pair<String, String> getUserCodeNPass() {
        // Reads through the application instance instead of a passed context; each value is null
        // until first saved.
        SharedPreferences prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new Pair<>(prefs.getString(KEY_USER_CODE, null), prefs.getString(KEY_PASSWORD, null));
    }
}
