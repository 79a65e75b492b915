/*
 * One shared bus that hands out event channels by name. fromAt builds and caches one dynamic proxy
 * per event-table interface, and calling any of that interface's own methods returns the
 * Observable for "interface name.method name". Channels are created on first use and then reused,
 * so every caller of the same method shares one channel. Both maps are guarded by the instance
 * lock.
 */
package com.calterio.modularbus.core;

import com.calterio.modularbus.interfaces.interfaces.IModularBusDefine;
import com.calterio.modularbus.observer.Observable;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide event bus. An event table interface is turned into a proxy whose every method
 * returns the channel named by the interface and the method.
 */
public class MfwModularBus {

    private static final MfwModularBus INSTANCE = new MfwModularBus();

    private final Map<String, Observable<?>> channels = new HashMap<>();
    private final Map<Class<?>, Object> tables = new HashMap<>();

    public static MfwModularBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends IModularBusDefine> T fromAt(final Class<T> table) {
        Object proxy = tables.get(table);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(table.getClassLoader(), new Class<?>[]{table}, (p, method, args) -> {
                // Methods declared by Object, such as toString, equals and hashCode, are run
                // against the bus object rather than mapped to a channel.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // For a method onLogin on table com.x.Events the key is "com.x.Events.onLogin";
                // arguments are ignored, so methods with the same name share one channel.
                return channel(table.getName() + "." + method.getName());
            });
            tables.put(table, proxy);
        }
        return (T) proxy;
    }

    private synchronized Observable<?> channel(String key) {
        Observable<?> observable = channels.get(key);
        if (observable == null) {
            observable = new Observable<>();
            channels.put(key, observable);
        }
        return observable;
    }
}
