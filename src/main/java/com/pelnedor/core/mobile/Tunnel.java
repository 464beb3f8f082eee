package com.pelnedor.core.mobile;

import go.Seq;

// Tunnel is a running (or measuring) core returned by newTunnel.
public final class Tunnel implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Tunnel(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /** Brings the tunnel up; states reach the Callback given to newTunnel. */
    public native void start() throws Exception;
    public native void stop();
    /** Response time of each endpoint of the config, as JSON: country code to milliseconds, -1 when unreachable. */
    public native String measureLatency() throws Exception;
}
