/*
 * Stand-in for Google's ad request (play-services-ads), an ad service that is not rebuilt here:
 * it carries nothing and asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
