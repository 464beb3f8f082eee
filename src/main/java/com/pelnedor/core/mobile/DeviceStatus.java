/*
 * Proxy for a native device-status record that covers account ref, state, slot limit and usage,
 * pending tokens, and two timestamps. Each accessor crosses the go.Seq bridge by refnum, and
 * entitled() is computed natively rather than read from a Java field. equals, hashCode and
 * toString re-read all seven stored fields at call time, so they follow the native values.
 */
package com.pelnedor.core.mobile;

import go.Seq;

import java.util.Arrays;

// DeviceStatus is an account snapshot with its device-slot counts, as returned by fetchDeviceStatus.
public final class DeviceStatus implements Seq.Proxy {
    static { Mobile.touch(); }

    /**
     * Native handle; it is final, so the proxy stays bound to one native object for its whole
     * life.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a handle returned from native code, such as Mobile.fetchDeviceStatus, and registers it
     * with Seq so the native object outlives this proxy only as long as Seq allows.
     */
    DeviceStatus(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a new native record through __New.
     */
    public DeviceStatus() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Native method rather than a stored field, so equals and hashCode never consult it.
     */
    public native boolean entitled();
    public final native String getRef();
    public final native void setRef(String v);
    public final native String getState();
    public final native void setState(String v);
    public final native long getMaxDevices();
    public final native void setMaxDevices(long v);
    public final native long getDevicesUsed();
    public final native void setDevicesUsed(long v);
    public final native long getTokensPending();
    public final native void setTokensPending(long v);
    public final native long getPaidThroughUnix();
    public final native void setPaidThroughUnix(long v);
    public final native long getIssuedAtUnix();
    public final native void setIssuedAtUnix(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DeviceStatus)) {
            return false;
        }
        DeviceStatus that = (DeviceStatus)o;
        String thisRef = this.getRef();
        String thatRef = that.getRef();
        // Null refs are equal only to null refs.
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
        // Devices used and the slot limit are compared as separate fields, with no relation
        // checked between them.
        if (java.lang.Long.compare(this.getDevicesUsed(), that.getDevicesUsed()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getTokensPending(), that.getTokensPending()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getPaidThroughUnix(), that.getPaidThroughUnix()) != 0) {
            return false;
        }
        if (java.lang.Long.compare(this.getIssuedAtUnix(), that.getIssuedAtUnix()) != 0) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode boxes each long, so two statuses that are equal by equals also share a
        // hash.
        return Arrays.hashCode(new Object[]{getRef(), getState(), getMaxDevices(), getDevicesUsed(), getTokensPending(), getPaidThroughUnix(), getIssuedAtUnix()});
    }

    /**
     * Each field is followed by a comma, the last included, for example
     * "DeviceStatus{Ref:a,...,IssuedAtUnix:0,}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DeviceStatus").append("{");
        b.append("Ref:").append(getRef()).append(",");
        b.append("State:").append(getState()).append(",");
        b.append("MaxDevices:").append(getMaxDevices()).append(",");
        b.append("DevicesUsed:").append(getDevicesUsed()).append(",");
        b.append("TokensPending:").append(getTokensPending()).append(",");
        b.append("PaidThroughUnix:").append(getPaidThroughUnix()).append(",");
        b.append("IssuedAtUnix:").append(getIssuedAtUnix()).append(",");
        return b.append("}").toString();
    }

}
