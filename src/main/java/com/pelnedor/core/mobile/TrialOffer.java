/*
 * Proxy for a native trial-offer result with an open flag and a reopen time, accessed natively by
 * refnum. Its equality and hash compare just those two live values.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// TrialOffer is the result of trialOfferNow.
public final class TrialOffer implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle returned by Mobile.trialOfferNow.
     */
    TrialOffer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public TrialOffer() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native boolean getOpen();
    public final native void setOpen(boolean v);
    public final native long getReopensAt();
    public final native void setReopensAt(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TrialOffer)) {
            return false;
        }
        TrialOffer that = (TrialOffer)o;
        // Only primitives are compared, so there is no null case to handle.
        if (java.lang.Boolean.compare(this.getOpen(), that.getOpen()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getReopensAt(), that.getReopensAt()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[]{getOpen(), getReopensAt()});
    }

    /**
     * For example, this produces "TrialOffer{Open:false,ReopensAt:0,}", with a comma after the
     * last field.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TrialOffer").append("{");
        b.append("Open:").append(getOpen()).append(",");
        b.append("ReopensAt:").append(getReopensAt()).append(",");
        return b.append("}").toString();
    }

}
