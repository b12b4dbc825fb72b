package com.melvivex.gcm;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
