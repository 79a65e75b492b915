package com.calterio.modularbus.interfaces.interfaces;

/**
 * Marker for an event table: an interface whose methods each name one event channel and return its
 * {@link com.calterio.modularbus.observer.Observable}.
 */
public interface IModularBusDefine {
}
