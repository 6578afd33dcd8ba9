/*
 * Entry point of the SDK. init stores the app credentials and a fresh config pointing at the
 * server. login sets the user on that config, hands the config to IMCore and signs in through a
 * group context whose callback runs on the main looper. Without init, login reports -1 at once.
 */
package com.im.imlogic;

import a.b.a.a_2;

import android.content.Context;

import com.im.imcore.IMBridger;
import com.im.imcore.IMCore;

/**
 * SDK - Entry : init, then sign the user in
 */
public class LVIMSDK {

    private static final LVIMSDK sInstance = new LVIMSDK();

    public a_2 mLogic;

    public static LVIMSDK sharedInstance() {
        return sInstance;
    }

    public IMConfig getConfig() {
        // Null until init has run.
        return mLogic == null ? null : mLogic.a;
    }

    /**
     * Init SDK
     *
     * @param serverAddress : IM Server Address ( like : http://host:port )
     */
    public void init(Context context, String appID, String appKEY, String serverAddress) {
        IMBaseHelper.getInstance().init(context, appID, appKEY);
        IMConfig config = new IMConfig();
        config.mServerAddress = serverAddress;
        // Each init replaces the config, so any earlier sign-in state is dropped.
        mLogic = new a_2(config);
    }

    /**
     * Sign In : the listener gets 0 on the main looper once the server accepted the user, else -1
     */
    public void login(String appUserID, final IMBridger.IMLoginLintener loginLintener) {
        final IMConfig lConfig = getConfig();
        if (lConfig != null) {
            lConfig.mAppUserID = appUserID;
            // Cleared before the request, so a pending or failed sign-in never leaves an earlier
            // success in place.
            lConfig.mAppUserLoginSuccessed = false;
        }
        if (lConfig == null || lConfig.invalid()) {
            if (loginLintener != null) {
                // Invalid input is answered synchronously on the caller's thread, and no request
                // is sent.
                loginLintener.onComplete(-1);
            }
            return;
        }
        // Publishes this config to IMCore, whose request reads the server address and the user
        // from it.
        mLogic.a();
        IMBridger.IMGroupContext groupContext = new IMBridger.IMGroupContext<>();
        groupContext.tid = "";
        groupContext.context = this;
        groupContext.isRunOnUIThread = true;
        groupContext.listener = new IMBridger.IMGroupListener() {
            @Override
            public void onGroupOprationCallback(int task, int tid, Object response) {
                // IMCore sends login replies as a boxed 0 or -1, so this cast holds.
                int code = (Integer) response;
                lConfig.mAppUserLoginSuccessed = code == 0;
                if (loginLintener != null) {
                    loginLintener.onComplete(code);
                }
            }
        };
        IMCore.login(groupContext);
    }
}
