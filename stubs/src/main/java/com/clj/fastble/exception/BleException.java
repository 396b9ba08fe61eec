// Stand-in for the BLE library com.clj.fastble that no registry serves: the reason handed to failure callbacks.
package com.clj.fastble.exception;

/**
 * 失败原因
 */
public class BleException {

    private final String mDescription;

    public BleException(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return "BleException{" + mDescription + "}";
    }
}
