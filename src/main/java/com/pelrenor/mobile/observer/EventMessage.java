/*
 * Carries one event between observers: an integer code in what, an optional payload in obj and an
 * optional name in eventName, with each constructor filling only the fields it takes.
 */
package com.pelrenor.mobile.observer;

/**
 * 观察者之间传递的事件消息
 */
public class EventMessage {

    public int what;
    public Object obj;
    public String eventName;

    public EventMessage() {
        super();
    }

    public EventMessage(int what) {
        super();
        this.what = what;
    }

    public EventMessage(String eventName) {
        super();
        this.eventName = eventName;
    }

    public EventMessage(int what, Object obj) {
        super();
        this.what = what;
        this.obj = obj;
    }

    public EventMessage(int what, String eventName, Object obj) {
        super();
        this.what = what;
        this.obj = obj;
        this.eventName = eventName;
    }

}
