// Stand-in for the BLE library com.clj.fastble that no registry serves: the scan rule (its timeout).
package com.clj.fastble.scan;

/**
 * 扫描规则
 */
public class BleScanRuleConfig {

    private long mScanTimeOut;

    /** 扫描时长（毫秒），<= 0 时一直扫描到 cancelScan */
    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        /** 默认 10 秒 */
        private long mScanTimeOut = 10000;

        public Builder setScanTimeOut(long timeOut) {
            mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mScanTimeOut = mScanTimeOut;
            return config;
        }
    }
}
