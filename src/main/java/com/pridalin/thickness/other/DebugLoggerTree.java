package com.pridalin.thickness.other;

import timber.log.Timber;

/**
 *    desc   : 调试模式下的日志打印（开启日志时由 AppApplication 种下）
 */
public final class DebugLoggerTree extends Timber.DebugTree {
}
