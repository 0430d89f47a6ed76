package com.seldelia.swipe.ksnet;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
