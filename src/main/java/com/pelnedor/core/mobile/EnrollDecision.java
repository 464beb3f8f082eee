/*
 * Proxy for a native enrollment verdict reached through go.Seq by refnum. It stores state, reason,
 * used and max counts, a key prefix and an account ref. approved, decided and deviceLimitReached
 * are separate native methods, and the state strings in Mobile are its likely comparison values.
 * equals and hashCode cover only the six stored fields, and they read those fields live through
 * native getters.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// EnrollDecision is the verdict on a device enrollment, as returned by checkEnrollment and
// awaitEnrollment.
public final class EnrollDecision implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    /**
     * Increments the native reference count and returns the handle, so it can be passed straight
     * into a native call.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle returned natively by checkEnrollment or awaitEnrollment.
     */
    EnrollDecision(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a blank native verdict through __New.
     */
    public EnrollDecision() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * These three are native methods, not stored fields, so their answers come from the native
     * side and they are left out of equals, hashCode and toString.
     */
    public native boolean approved();
    public native boolean decided();
    public native boolean deviceLimitReached();
    public final native String getState();
    public final native void setState(String v);
    public final native String getReason();
    public final native void setReason(String v);
    public final native long getUsed();
    public final native void setUsed(long v);
    public final native long getMax();
    public final native void setMax(long v);
    public final native String getKeyPrefix();
    public final native void setKeyPrefix(String v);
    public final native String getAccountRef();
    public final native void setAccountRef(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EnrollDecision)) {
            return false;
        }
        EnrollDecision that = (EnrollDecision)o;
        String thisState = this.getState();
        String thatState = that.getState();
        // A null state equals only a null state.
        if (thisState == null) {
            if (thatState != null)
                return false;
        } else if (!thisState.equals(thatState))
            return false;
        String thisReason = this.getReason();
        String thatReason = that.getReason();
        if (thisReason == null) {
            if (thatReason != null)
                return false;
        } else if (!thisReason.equals(thatReason))
            return false;
        // used and max are compared independently of each other.
        if (java.lang.Long.compare(this.getUsed(), that.getUsed()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getMax(), that.getMax()) != 0) {
            return false;
        }
        // The key prefix and the account ref follow the same null-or-equals rule as state and
        // reason.
        String thisKeyPrefix = this.getKeyPrefix();
        String thatKeyPrefix = that.getKeyPrefix();
        if (thisKeyPrefix == null) {
            if (thatKeyPrefix != null)
                return false;
        } else if (!thisKeyPrefix.equals(thatKeyPrefix))
            return false;
        String thisAccountRef = this.getAccountRef();
        String thatAccountRef = that.getAccountRef();
        if (thisAccountRef == null) {
            if (thatAccountRef != null)
                return false;
        } else if (!thisAccountRef.equals(thatAccountRef))
            return false;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getState(), getReason(), getUsed(), getMax(), getKeyPrefix(), getAccountRef()});
    }

    /**
     * Output carries a trailing comma, for example
     * "EnrollDecision{State:s,Reason:r,Used:1,Max:3,KeyPrefix:k,AccountRef:a,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EnrollDecision").append("{");
        b.append("State:").append(getState()).append(",");
        b.append("Reason:").append(getReason()).append(",");
        b.append("Used:").append(getUsed()).append(",");
        b.append("Max:").append(getMax()).append(",");
        b.append("KeyPrefix:").append(getKeyPrefix()).append(",");
        b.append("AccountRef:").append(getAccountRef()).append(",");
        return b.append("}").toString();
    }

}
