/*
 * Carries small messages, an id plus a payload, from any thread to listeners on the main thread.
 * One lazily created instance holds the listener list. addListener registers a listener. send
 * wraps the id and object in a UiMessage and hands the delivery loop to HandlerUtil.
 */
package com.pelrenor.mobile.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 内部的界面消息：监听者在主线程收到 send 的消息
 */
public class UiMessageUtils {

    private static volatile UiMessageUtils instance;

    /**
     * Copy-on-write lets send loop over the list while another thread adds a listener, without
     * locking or a ConcurrentModificationException. Each loop sees the list as it was when the
     * loop began.
     */
    private final List<UiMessageCallback> listeners = new CopyOnWriteArrayList<>();

    private UiMessageUtils() {
    }

    public static UiMessageUtils getInstance() {
        if (instance == null) {
            synchronized (UiMessageUtils.class) {
                if (instance == null) {
                    instance = new UiMessageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * A listener already added is not added twice.
     */
    public void addListener(UiMessageCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void send(int id) {
        // Sends a message with no payload, so getObject returns null.
        send(id, null);
    }

    /**
     * Delivers to every listener on the main thread: at once when called there, otherwise posted.
     */
    public void send(int id, Object object) {
        final UiMessage message = new UiMessage(id, object);
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (UiMessageCallback listener : listeners) {
                    listener.handleMessage(message);
                }
            }
        });
    }

    public interface UiMessageCallback {
        void handleMessage(UiMessage message);
    }

    public static class UiMessage {
        private final int id;
        private final Object object;

        public UiMessage(int id, Object object) {
            this.id = id;
            this.object = object;
        }

        public int getId() {
            return id;
        }

        public Object getObject() {
            return object;
        }
    }
}
