package com.fenmefen.yhtp;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
