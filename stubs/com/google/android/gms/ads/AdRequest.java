package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK 19.x AdRequest (no ad server here; see internal.PlaceholderAd,
 * whose placeholder ads are the same on test devices and others). The error codes are the SDK's
 * public constants.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
