package com.mirivio.one_card;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
