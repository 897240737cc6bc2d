package com.melvatia.sdk;

public final class R {

    private R() {}
}
