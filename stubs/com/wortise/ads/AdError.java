package com.wortise.ads;

/** Stand-in for the ad SDK's error: why an ad could not load or show. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
