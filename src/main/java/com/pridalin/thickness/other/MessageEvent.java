/*
 * An immutable message posted through EventBus; the integer type tells subscribers how to read the
 * untyped data.
 */
package com.pridalin.thickness.other;

/**
 *    desc   : EventBus 消息
 */
public final class MessageEvent {

    /** 消息类型 */
    public final int type;
    /** 消息数据 */
    public final Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
