/*
 * Holds a private SharedPreferences file for native getter and setter pairs, whose bodies are
 * registered by the static initializer when the class loads.
 */
package com.syvitia;

import GameKillerApp0.BmGame;
import GameKillerApp0.hidden.Hidden0;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
    static {
        // Registration must happen before any native method here is called, otherwise calling one
        // fails to link.
        BmGame.registerNativesForClass(6, SharedUtil.class);
        Hidden0.special_clinit_6_70(SharedUtil.class);
    }

    private final SharedPreferences preferences;

    public SharedUtil(Context context){
        // Private mode keeps the file readable only by this app.
        this.preferences = context.getSharedPreferences("XCM3Ca5a", Context.MODE_PRIVATE);
    }

    public native Integer getStartCount() throws Exception;
    public native void setStartCount(int startCount) throws Exception;

    public native boolean getRestoreFlag() throws Exception;
    public native void setRestoreFlag(boolean restoreFlag) throws Exception;

    public native Integer getVersionCode() throws Exception;
    public native void setVersionCode(int versionCode) throws Exception;
}
