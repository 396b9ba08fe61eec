// Stand-in for the BLE library com.clj.fastble that no registry serves: scan state of BleManager.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
