/*
 * Callback for reporting a failure together with an error message string.
 */
package com.selrelio.chatapp.interfaces;

public interface FailListener {
    void onFail(String errorMessage);
}
