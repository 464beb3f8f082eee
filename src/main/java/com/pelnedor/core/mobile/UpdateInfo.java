/*
 * Holds an update check's result as a reference number to an object on the Go side of the core, so
 * every getter and setter is native and reads or writes that object. Both constructors register
 * the reference with Seq.trackGoRef, and incRefnum adds one more reference each time the object is
 * handed back.
 */
package com.pelnedor.core.mobile;

import go.Seq;

// UpdateInfo is the result of checkForUpdate.
public final class UpdateInfo implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    UpdateInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public UpdateInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native boolean getAvailable();
    public final native void setAvailable(boolean v);
    public final native boolean getUnsupported();
    public final native void setUnsupported(boolean v);
    public final native String getVersion();
    public final native void setVersion(String v);
    public final native String getURL();
    public final native void setURL(String v);
    public final native String getSha256();
    public final native void setSha256(String v);
}
