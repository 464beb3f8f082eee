/*
 * Proxy for a single added-device record held natively and reached through go.Seq by refnum.
 * Token, account ref and expiry are read and written by native calls. equals and hashCode compare
 * those three live values, so changing one through a setter changes the object's identity in
 * hash-based collections.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

public final class AddedDevice implements Seq.Proxy {
    static { Mobile.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle the native side already owns, such as the result of Mobile.addDevice, and
     * registers it with Seq.
     */
    AddedDevice(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a new, empty native record.
     */
    public AddedDevice() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getToken();
    public final native void setToken(String v);
    public final native String getAccountRef();
    public final native void setAccountRef(String v);
    public final native long getExpiresUnix();
    public final native void setExpiresUnix(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AddedDevice)) {
            return false;
        }
        AddedDevice that = (AddedDevice)o;
        String thisToken = this.getToken();
        String thatToken = that.getToken();
        // Null tokens match only null tokens.
        if (thisToken == null) {
            if (thatToken != null)
                return false;
        } else if (!thisToken.equals(thatToken))
            return false;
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
        return Arrays.hashCode(new Object[]{getToken(), getAccountRef(), getExpiresUnix()});
    }

    /**
     * The output has a trailing comma before the brace, for example
     * "AddedDevice{Token:t,AccountRef:r,ExpiresUnix:0,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AddedDevice").append("{");
        b.append("Token:").append(getToken()).append(",");
        b.append("AccountRef:").append(getAccountRef()).append(",");
        b.append("ExpiresUnix:").append(getExpiresUnix()).append(",");
        return b.append("}").toString();
    }

}
