/*
 * Lazily created singleton that holds the registered observers and passes each EventMessage to
 * every one of them in registration order. The constructor registers an AdjustObserver and a
 * FireBaseObserver, so both receive every notification. Registration and removal lock on the
 * instance, while notifyObservers copies the list under that lock and calls update outside it.
 */
package com.pelrenor.mobile.observer;

import com.pelrenor.mobile.oversea.analytics.AdjustObserver;
import com.pelrenor.mobile.oversea.analytics.FireBaseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 观察者管理
 */
public class ObserverManager implements IObservable {

    private static ObserverManager instance;

    /**
     * Static list reached through the singleton; deleteObservers sets it to null together with
     * instance, so the next getInstance builds a new manager holding the two default observers
     * again.
     */
    private static List<IObserver> mObservers;

    private ObserverManager() {
        mObservers = new ArrayList<>();
        addObserver(new AdjustObserver());
        addObserver(new FireBaseObserver());
    }

    public static ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    /**
     * 增加或注册观察者，即订阅主题
     */
    @Override
    public void addObserver(IObserver o) {
        Objects.requireNonNull(o, "observer == null");
        synchronized (this) {
            // The contains check means registering the same observer twice leaves one entry, so it
            // is notified once per message.
            if (!mObservers.contains(o))
                mObservers.add(o);
        }
    }

    /**
     * 删除或解注册观察者，即退订主题
     */
    @Override
    public synchronized void deleteObserver(IObserver o) {
        mObservers.remove(o);
    }

    /**
     * 解注册主题的所有观察者
     */
    @Override
    public synchronized void deleteObservers() {
        mObservers.clear();
        mObservers = null;
        instance = null;
    }

    /**
     * notifyObservers调用观察者的update方法，
     */
    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(EventMessage message) {
        Object[] arrLocal;
        int observerSize;
        synchronized (this) {
            // Because the list is copied while the lock is held, an observer that adds or removes
            // observers inside update does not change which observers this call reaches.
            observerSize = mObservers.size();
            arrLocal = new IObserver[observerSize];
            mObservers.toArray(arrLocal);
        }

        for (int i = 0; i < observerSize; i++)
            ((IObserver) arrLocal[i]).update(this, message);
    }
}
