package com.tencent.gcloud;

@SuppressWarnings("all")
public final class R {
    // prevent instantiation.
    private R() {
    }

		;

}
