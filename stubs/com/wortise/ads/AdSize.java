package com.wortise.ads;

/** Stand-in for the ad SDK's banner sizes: a height in dp. */
public class AdSize {
    public static final AdSize HEIGHT_50 = new AdSize(50);

    public final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
