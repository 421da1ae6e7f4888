package com.peldevik.dz.klmj.zy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
