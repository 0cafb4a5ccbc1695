/*
 * Pairs a conversation with one message in a single holder. The constructor sets both public
 * fields without checks, and toString prints each one.
 */
package com.cydetec.common.vr.bean;

/**
 * Desc: 封装会话与消息数据
 */
public class IMPushBean {
    public ConvBean convBean;

    public Msg msg;

    public IMPushBean(ConvBean convBean, Msg msg) {
        this.convBean = convBean;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "IMPushBean{" +
                "convBean=" + convBean +
                ", msg=" + msg +
                '}';
    }
}
