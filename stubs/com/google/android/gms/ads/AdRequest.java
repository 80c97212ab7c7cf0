// A stand-in for the Google Mobile Ads SDK's AdRequest: ads are not rebuilt, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
