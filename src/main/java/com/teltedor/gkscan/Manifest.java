/*
 * Holds the custom permission string declared under this application's package.
 */
package com.teltedor.gkscan;

public final class Manifest {
  public static final class permission {
    public static final String TT_PANGOLIN = "com.teltedor.gkscan.openadsdk.permission.TT_PANGOLIN";
  }
}
