// Stand-in for the legacy AdMob SDK (an ad service, not rebuilt here): an ad request.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL }
}
