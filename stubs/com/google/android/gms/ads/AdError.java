// Stand-in for Google Mobile Ads: an ad's error.
package com.google.android.gms.ads;

public class AdError {
}
