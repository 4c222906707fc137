/*
 * Holds the fields the server's replies share; Gson or hand parsing fills them, and any may be
 * left unset.
 */
package com.selrelio.chatapp.api.model;

import java.io.Serializable;

public class GenericResponse implements Serializable {


    public boolean success;
    public String message;
    public String id;
    public String name;
    public String image;

}
