// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
