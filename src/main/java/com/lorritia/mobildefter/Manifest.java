package com.lorritia.mobildefter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name for cloud-to-device messages, prefixed with the application id.
     */
    public static final String C2D_MESSAGE="com.lorritia.mobildefter.permission.C2D_MESSAGE";
  }
}
