/*
 * Keyless byte store that Mobile's native calls load, overwrite and delete.
 */
package com.pelnedor.core.mobile;

public interface SecureStore {
    byte[] load() throws Exception;
    void store(byte[] bytes) throws Exception;
    void delete() throws Exception;
}
