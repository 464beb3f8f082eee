/*
 * Proxy over a native record that holds a tokens string, a count, an account ref and an expiry.
 * Every accessor is a native call keyed by refnum. equals, hashCode and toString read all four
 * fields at the moment they are called, so the results follow any setter call made in between.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// AddedDevices is the result of addAllDevices.
public final class AddedDevices implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    /**
     * Increments the native reference count, then hands the handle back for passing across the
     * bridge.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle produced natively, such as the return value of Mobile.addAllDevices.
     */
    AddedDevices(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Builds an empty native record through __New; its fields hold whatever defaults the native
     * side assigns.
     */
    public AddedDevices() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getTokens();
    public final native void setTokens(String v);
    public final native long getCount();
    public final native void setCount(long v);
    public final native String getAccountRef();
    public final native void setAccountRef(String v);
    public final native long getExpiresUnix();
    public final native void setExpiresUnix(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AddedDevices)) {
            return false;
        }
        AddedDevices that = (AddedDevices)o;
        String thisTokens = this.getTokens();
        String thatTokens = that.getTokens();
        if (thisTokens == null) {
            if (thatTokens != null)
                return false;
        } else if (!thisTokens.equals(thatTokens))
            return false;
        // The count is compared on its own, so two records with equal token strings but different
        // counts are unequal.
        if (java.lang.Long.compare(this.getCount(), that.getCount()) != 0) {
            return false;
        }
        String thisAccountRef = this.getAccountRef();
        String thatAccountRef = that.getAccountRef();
        if (thisAccountRef == null) {
            if (thatAccountRef != null)
                return false;
        } else if (!thisAccountRef.equals(thatAccountRef))
            return false;
        if (java.lang.Long.compare(this.getExpiresUnix(), that.getExpiresUnix()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getTokens(), getCount(), getAccountRef(), getExpiresUnix()});
    }

    /**
     * Fields print in declaration order, each followed by a comma, for example
     * "AddedDevices{Tokens:x,Count:2,AccountRef:r,ExpiresUnix:0,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AddedDevices").append("{");
        b.append("Tokens:").append(getTokens()).append(",");
        b.append("Count:").append(getCount()).append(",");
        b.append("AccountRef:").append(getAccountRef()).append(",");
        b.append("ExpiresUnix:").append(getExpiresUnix()).append(",");
        return b.append("}").toString();
    }

}
