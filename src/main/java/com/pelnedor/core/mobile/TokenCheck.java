/*
 * Proxy for a native token-check result holding a live string, an issue timestamp and a free-slot
 * count, reached by refnum through go.Seq. Every accessor is a native call. equals and hashCode
 * compare the three current values, so a setter call changes the result.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// TokenCheck is the result of checkTokens.
public final class TokenCheck implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle returned by Mobile.checkTokens.
     */
    TokenCheck(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a blank native result through __New.
     */
    public TokenCheck() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getLive();
    public final native void setLive(String v);
    public final native long getIssuedUnix();
    public final native void setIssuedUnix(long v);
    public final native long getFreeSlots();
    public final native void setFreeSlots(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TokenCheck)) {
            return false;
        }
        TokenCheck that = (TokenCheck)o;
        String thisLive = this.getLive();
        String thatLive = that.getLive();
        // A null live string equals only a null live string.
        if (thisLive == null) {
            if (thatLive != null)
                return false;
        } else if (!thisLive.equals(thatLive))
            return false;
        if (java.lang.Long.compare(this.getIssuedUnix(), that.getIssuedUnix()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getFreeSlots(), that.getFreeSlots()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getLive(), getIssuedUnix(), getFreeSlots()});
    }

    /**
     * Fields print in order, each with a trailing comma, for example
     * "TokenCheck{Live:x,IssuedUnix:0,FreeSlots:2,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TokenCheck").append("{");
        b.append("Live:").append(getLive()).append(",");
        b.append("IssuedUnix:").append(getIssuedUnix()).append(",");
        b.append("FreeSlots:").append(getFreeSlots()).append(",");
        return b.append("}").toString();
    }

}
