/*
 * Single callback through which an observer receives the sender and each broadcast message.
 */
package com.pelrenor.mobile.observer;

public interface IObserver {

    void update(IObservable o, EventMessage message);
}
