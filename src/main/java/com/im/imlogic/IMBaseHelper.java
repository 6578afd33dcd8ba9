/*
 * Holds the app's Context, ID and key for the whole process in one eagerly created instance. init
 * must run before IMCore requests or before cache paths are built, since both read these values.
 */
package com.im.imlogic;

import android.content.Context;

/**
 * SDK - Base : the app's Context, ID and KEY
 */
public class IMBaseHelper {

    private static final IMBaseHelper sInstance = new IMBaseHelper();

    private Context mContext;
    private String mAppID;
    private String mAppKEY;

    public static IMBaseHelper getInstance() {
        return sInstance;
    }

    public void init(Context context, String appID, String appKEY) {
        // Keeps the application Context rather than the caller's, so this long-lived instance does
        // not hold on to an Activity.
        this.mContext = context.getApplicationContext();
        this.mAppID = appID;
        this.mAppKEY = appKEY;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppID() {
        return mAppID;
    }

    public String getAppKEY() {
        return mAppKEY;
    }
}
