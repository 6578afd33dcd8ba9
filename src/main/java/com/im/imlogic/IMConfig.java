package com.im.imlogic;

import android.text.TextUtils;

/**
 * SDK - Config : the signed-in user and the IM server's address
 */
public class IMConfig {

    /**
     * App User ID
     */
    public String mAppUserID;

    /**
     * IM Server Address ( like : http://host:port )
     */
    public String mServerAddress;

    /**
     * Set once the server accepted the user
     */
    public boolean mAppUserLoginSuccessed;

    public boolean invalid() {
        return TextUtils.isEmpty(mAppUserID) || TextUtils.isEmpty(mServerAddress);
    }

    public boolean isAppUserLoginSuccessed() {
        return mAppUserLoginSuccessed;
    }
}
