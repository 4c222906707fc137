/*
 * Static helpers over android.util.Log: the info and error methods tag each line with the caller's
 * owner string, while LogFlush tags with the app_name string resource read through ChatLibrary's
 * context.
 */
package com.selrelio.chatapp.helper;

import android.util.Log;

import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.R;

public class AppLog {
    private static final boolean IS_DEGUG = true;
    private static final String TAG = AppLog.class.getSimpleName();

    public static void Log(String owner, String funcName , String msg) {
        // Produces lines like "send() >>>> done" under the owner tag; LogE writes the same layout
        // at error level.
        Log.i(owner, funcName + "() >>>> " + msg);
    }

    public static void LogE(String owner, String funcName , String msg){
        Log.e(owner, funcName + "() >>>> " + msg);
    }


    /**
     * Log message with common tag
     */
    public static void LogFlush(String msg){
        Log.i(ChatLibrary.getContext().getString(R.string.app_name),  msg);
    }
}
