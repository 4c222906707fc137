// Stand-in for the SendBird Android SDK (not served, and its chat service can't be reached from here): init and login only record what they were given; no SendBird server is rebuilt.
package com.sendbird.android;

import android.content.Context;

public class SendBird {

    private static String appId;
    private static LoginOption loginOption;

    public static synchronized void init(Context context, String appKey) {
        // The context is ignored and no connection is made, and login below only records the
        // option.
        appId = appKey;
    }

    public static synchronized void login(LoginOption option) {
        if (appId == null) {
            throw new IllegalStateException("SendBird.init must be called before login.");
        }
        loginOption = option;
    }

    public static class LoginOption {
        private final String userId;
        private String userName;
        private String gcmRegToken;

        private LoginOption(String userId) {
            this.userId = userId;
        }

        public static LoginOption build(String userId) {
            return new LoginOption(userId);
        }

        public LoginOption setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public LoginOption setGCMRegToken(String gcmRegToken) {
            this.gcmRegToken = gcmRegToken;
            return this;
        }
    }
}
