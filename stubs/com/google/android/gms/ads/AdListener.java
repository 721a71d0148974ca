// Stand-in for the ad service's listener, which is not served: no ads load, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
}
