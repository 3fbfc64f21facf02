package com.zendatra.interfaces;

/**
 * Receives the result of an action. The value may be null.
 */
public interface ActionCallbackInterface<T> {

	void onCallback(T value);
}
