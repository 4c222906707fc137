// Stand-in for the SendBird Android SDK's chat user model (not served, and its chat service can't be reached from here): the app only keeps lists of it.
package com.sendbird.android.model;

public class User {
}
