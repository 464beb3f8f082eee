/*
 * Proxy for a native redemption result that holds a number string and a retried flag, reached
 * through go.Seq by refnum. Both fields are read live through native getters by equals, hashCode
 * and toString.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// Redeemed is the outcome of a redeem call.
public final class Redeemed implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle returned by redeemVoucher or redeemTrial.
     */
    Redeemed(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Redeemed() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getNumber();
    public final native void setNumber(String v);
    public final native boolean getRetried();
    public final native void setRetried(boolean v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Redeemed)) {
            return false;
        }
        Redeemed that = (Redeemed)o;
        String thisNumber = this.getNumber();
        String thatNumber = that.getNumber();
        // Null numbers match only null numbers.
        if (thisNumber == null) {
            if (thatNumber != null)
                return false;
        } else if (!thisNumber.equals(thatNumber))
            return false;
        if (java.lang.Boolean.compare(this.getRetried(), that.getRetried()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getNumber(), getRetried()});
    }

    /**
     * For example, this produces "Redeemed{Number:x,Retried:true,}", with a trailing comma before
     * the brace.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Redeemed").append("{");
        b.append("Number:").append(getNumber()).append(",");
        b.append("Retried:").append(getRetried()).append(",");
        return b.append("}").toString();
    }

}
