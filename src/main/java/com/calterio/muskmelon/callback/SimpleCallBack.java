/*
 * A CallBack with nothing added; subclasses bind T for getType.
 */
package com.calterio.muskmelon.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
}
