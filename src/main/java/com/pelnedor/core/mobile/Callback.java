package com.pelnedor.core.mobile;

// Callback is the hook the tunnel calls back into for socket protection, state changes and
// interface setup.
public interface Callback {
    boolean protect(long fd);
    void onState(String state, String detail);
    /**
     * Throwing here reports the failure back to the tunnel as an error.
     */
    long establish(String address, String gateway, String dns, long mtu) throws Exception;
}
