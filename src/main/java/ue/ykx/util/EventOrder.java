/*
 * The single name string is the whole payload this event carries.
 */
package ue.ykx.util;

/**
 * 通过EventBus发送的订单状态切换事件(在线/离线/暂存)
 */
public class EventOrder {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
