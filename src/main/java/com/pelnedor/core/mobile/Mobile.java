/*
 * Static gateway to native functions for account lookup, voucher and trial redemption, token
 * checks, device enrollment and slot management, update checks and tunnel creation. Its static
 * initializer touches Seq and then runs _init, and each proxy class calls Mobile.touch() from its
 * own static block so that this setup comes before their native calls. Methods that take a
 * SecureStore or Callback pass the Java object across the bridge. The private proxy classes do the
 * reverse: they present natively implemented objects as those interfaces. Shared error values are
 * exposed through get and set pairs.
 */
package com.pelnedor.core.mobile;

import go.Seq;

public abstract class Mobile {
    /**
     * Empty on purpose: calling it only forces this class's static initializer to run.
     */
    public static void touch() {}
    /**
     * These are compile-time constant strings, so other classes inline them without triggering the
     * static initializer.
     */
    public static final String EnrollApproved = "enrolled";
    public static final String EnrollPending = "pending";
    public static final String EnrollRefused = "refused";
    public static final String EnrollTimedOut = "timeout";
    /**
     * A private constructor on an abstract class prevents both instantiation and subclassing from
     * outside.
     */
    private Mobile() {} // uninstantiable
    static {
        // Seq is initialized first so the bridge is ready before _init runs.
        Seq.touch();
        _init();
    }
    private static native void _init();

    public static native void setDataDir(String dir);

    public static native String dataDir();

    public static native String countryName(String code);

    public static native String countryNameIn(String code, String language);

    public static native Account fetchAccount(String userRef, String baseUrl) throws Exception;

    public static native TrialOffer trialOfferNow(String baseUrl) throws Exception;

    public static native Redeemed redeemVoucher(String voucher, String userRef, SecureStore store) throws Exception;

    public static native Redeemed redeemTrial(String userRef, SecureStore store) throws Exception;

    public static native String registeredTokens(String userRef, String baseUrl, String tokens) throws Exception;

    public static native void checkAccountNumber(String number) throws Exception;

    public static native String checkActivationCode(String code) throws Exception;

    public static native TokenCheck checkTokens(String userRef, String baseUrl, String tokens) throws Exception;

    public static native UpdateInfo checkForUpdate(String currentVersion, String channel) throws Exception;

    public static native String devicePublicKey(SecureStore store) throws Exception;

    public static native String enrollmentRequest(SecureStore store, String name) throws Exception;

    public static native void submitEnrollment(String userRef, SecureStore store, String requestJSON) throws Exception;

    public static native EnrollDecision checkEnrollment(String userRef, String keyPrefix) throws Exception;

    public static native EnrollDecision awaitEnrollment(String userRef, String keyPrefix, long maxWaitSeconds) throws Exception;

    public static native AddedDevice addDevice(String userRef, String baseUrl, long reconnectSeconds) throws Exception;

    public static native AddedDevices addAllDevices(String userRef, String baseUrl, long maxHours) throws Exception;

    public static native DeviceStatus fetchDeviceStatus(String baseUrl, SecureStore store) throws Exception;

    public static native void removeThisDevice(String baseUrl, SecureStore store) throws Exception;

    /**
     * The callback is handed to native code, which can call protect, onState and establish back
     * into Java from its side.
     */
    public static native Tunnel newTunnel(String configJSON, SecureStore pins, Callback callback) throws Exception;

    /**
     * Each Err pair reads or replaces a process-wide native error value, so a set call affects
     * every later caller.
     */
    public static native Exception getErrBadCode();
    public static native void setErrBadCode(Exception v);

    public static native Exception getErrDeviceStatusUnpublished();
    public static native void setErrDeviceStatusUnpublished(Exception v);

    public static native Exception getErrIsSubscriptionCode();
    public static native void setErrIsSubscriptionCode(Exception v);

    public static native Exception getErrNoAccountStatus();
    public static native void setErrNoAccountStatus(Exception v);

    public static native Exception getErrNoAddDevice();
    public static native void setErrNoAddDevice(Exception v);

    public static native Exception getErrNoDeviceStatus();
    public static native void setErrNoDeviceStatus(Exception v);

    public static native Exception getErrNoEnrollAckURL();
    public static native void setErrNoEnrollAckURL(Exception v);

    public static native Exception getErrNoEnrollURL();
    public static native void setErrNoEnrollURL(Exception v);

    public static native Exception getErrNoFreeSlot();
    public static native void setErrNoFreeSlot(Exception v);

    public static native Exception getErrNoRedeem();
    public static native void setErrNoRedeem(Exception v);

    public static native Exception getErrNotEntitled();
    public static native void setErrNotEntitled(Exception v);

    /**
     * Java face of a SecureStore implemented natively; load, store and delete each forward across
     * the bridge to the object named by refnum.
     */
    private static final class proxySecureStore implements Seq.Proxy, SecureStore {
        private final int refnum;

        /**
         * Raises the native reference count before the handle is passed back out.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxySecureStore(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native byte[] load() throws Exception;
        @Override public native void store(byte[] bytes) throws Exception;
        @Override public native void delete() throws Exception;
    }

    /**
     * Java face of a Callback implemented natively; all three methods forward to the object named
     * by refnum.
     */
    private static final class proxyCallback implements Seq.Proxy, Callback {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native boolean protect(long fd);
        @Override public native void onState(String state, String detail);
        @Override public native long establish(String address, String gateway, String dns, long mtu) throws Exception;
    }
}
