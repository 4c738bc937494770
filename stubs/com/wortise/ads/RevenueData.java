package com.wortise.ads;

/** Stand-in for the ad SDK's revenue report; the stand-in ads earn nothing, so none is made. */
public class RevenueData {
    private final double revenue;

    public RevenueData(double revenue) {
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }
}
