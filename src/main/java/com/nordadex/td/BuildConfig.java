package com.nordadex.td;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
