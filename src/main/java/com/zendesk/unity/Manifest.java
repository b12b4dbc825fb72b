/*
 * Holds the same C2D_MESSAGE permission name under the com.zendesk.unity package.
 */
package com.zendesk.unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.melvivex.gcm.permission.C2D_MESSAGE";
  }
}
