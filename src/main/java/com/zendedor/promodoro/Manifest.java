/*
 * Holds one permission name string as a nested static constant.
 */
package com.zendedor.promodoro;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
  }

}
