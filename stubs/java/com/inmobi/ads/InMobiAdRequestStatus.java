package com.inmobi.ads;

/**
 * Stand-in for the InMobi ad request status.
 */
public class InMobiAdRequestStatus {
}
