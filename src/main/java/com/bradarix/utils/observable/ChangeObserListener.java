/*
 * Callback that ChangeObservable.notifyOnChange invokes on each registered listener, passing along
 * the broadcast object.
 */
package com.bradarix.utils.observable;

public interface ChangeObserListener {
    public void onObserChange(Object o);
}
