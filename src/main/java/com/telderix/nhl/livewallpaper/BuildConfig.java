package com.telderix.nhl.livewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
