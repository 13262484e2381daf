/*
 * Contract for a subject that registers, removes and broadcasts EventMessage values to observers.
 */
package com.pelrenor.mobile.observer;

public interface IObservable {

    void addObserver(IObserver o);

    void deleteObserver(IObserver o);

    void deleteObservers();

    void notifyObservers();

    void notifyObservers(EventMessage message);
}
