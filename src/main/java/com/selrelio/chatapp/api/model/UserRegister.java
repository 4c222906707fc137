/*
 * Gson target for the registration reply; the key pre_register maps to alreadyRegister, and the
 * other fields keep their JSON names.
 */
package com.selrelio.chatapp.api.model;

import com.google.gson.annotations.SerializedName;

public class UserRegister {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("id")
    public String id;

    @SerializedName("pre_register")
    public boolean alreadyRegister;

    @SerializedName("update")
    public boolean update;

}
