package com.wortise.ads.rewarded.models;

/** Stand-in for the reward that a completed rewarded ad grants. */
public class Reward {
}
