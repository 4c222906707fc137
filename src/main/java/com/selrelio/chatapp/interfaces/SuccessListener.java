/*
 * Callback with no arguments, signalled when an operation succeeds.
 */
package com.selrelio.chatapp.interfaces;

public interface SuccessListener {
    void onSuccess();
}
