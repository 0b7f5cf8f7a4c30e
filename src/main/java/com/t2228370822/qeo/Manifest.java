/*
 * Permission name strings kept as constants, so code can refer to them without repeating the
 * literals.
 */
package com.t2228370822.qeo;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String JPUSH_MESSAGE = "com.t2228370822.qeo.permission.JPUSH_MESSAGE";
  }
}
