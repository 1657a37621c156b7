package com.weldemex.kuozhi.clean.bean;

/**
 * An EventBus message: a type code and an optional body.
 */
public class MessageEvent<T> {
    private T body;
    private int type;

    public MessageEvent(T body, int type) {
        this.body = body;
        this.type = type;
    }

    public MessageEvent(int type) {
        this.type = type;
    }

    public T getBody() {
        return body;
    }

    public int getType() {
        return type;
    }
}
