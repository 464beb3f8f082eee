/*
 * Java proxy for an account record that lives on the native side of the go.Seq bridge. Each getter
 * and setter is a native call on the object named by refnum, and nothing is cached in Java.
 * equals, hashCode and toString re-read every field through those getters, so they show current
 * values, and a setter call changes the hash of an instance already stored in a hash-based
 * collection.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

public final class Account implements Seq.Proxy {
    static { Mobile.touch(); }

    /**
     * Handle naming the native object; it is final, so one proxy never switches to another object.
     */
    private final int refnum;

    /**
     * Raises the native reference count before the handle crosses the bridge, and returns the
     * handle so the call can be written inline.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an object that already exists natively, such as one returned by Mobile.fetchAccount;
     * trackGoRef ties that object's lifetime to this proxy.
     */
    Account(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a fresh native object through __New and tracks it the same way.
     */
    public Account() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native boolean entitled();
    public final native String getRef();
    public final native void setRef(String v);
    public final native String getState();
    public final native void setState(String v);
    public final native long getMaxDevices();
    public final native void setMaxDevices(long v);
    public final native long getPaidThroughUnix();
    public final native void setPaidThroughUnix(long v);
    public final native long getPendingTokens();
    public final native void setPendingTokens(long v);
    public final native boolean getTrial();
    public final native void setTrial(boolean v);
    public final native long getCappedUntilUnix();
    public final native void setCappedUntilUnix(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Account)) {
            return false;
        }
        Account that = (Account)o;
        String thisRef = this.getRef();
        String thatRef = that.getRef();
        // Two null refs count as equal; a null and a non-null ref do not.
        if (thisRef == null) {
            if (thatRef != null)
                return false;
        } else if (!thisRef.equals(thatRef))
            return false;
        String thisState = this.getState();
        String thatState = that.getState();
        if (thisState == null) {
            if (thatState != null)
                return false;
        } else if (!thisState.equals(thatState))
            return false;
        if (java.lang.Long.compare(this.getMaxDevices(), that.getMaxDevices()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getPaidThroughUnix(), that.getPaidThroughUnix()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getPendingTokens(), that.getPendingTokens()) != 0) {
            return false;
        }
        if (java.lang.Boolean.compare(this.getTrial(), that.getTrial()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getCappedUntilUnix(), that.getCappedUntilUnix()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // The long and boolean values are boxed, and a null string hashes as 0 inside
        // Arrays.hashCode.
        return Arrays.hashCode(new Object[]{getRef(), getState(), getMaxDevices(), getPaidThroughUnix(), getPendingTokens(), getTrial(), getCappedUntilUnix()});
    }

    /**
     * Every field, the last included, is followed by a comma, for example
     * "Account{Ref:a,State:b,...,CappedUntilUnix:0,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Account").append("{");
        b.append("Ref:").append(getRef()).append(",");
        b.append("State:").append(getState()).append(",");
        b.append("MaxDevices:").append(getMaxDevices()).append(",");
        b.append("PaidThroughUnix:").append(getPaidThroughUnix()).append(",");
        b.append("PendingTokens:").append(getPendingTokens()).append(",");
        b.append("Trial:").append(getTrial()).append(",");
        b.append("CappedUntilUnix:").append(getCappedUntilUnix()).append(",");
        return b.append("}").toString();
    }

}
