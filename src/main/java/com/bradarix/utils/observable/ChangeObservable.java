/*
 * Holds one shared, lazily created broadcaster that sends an arbitrary object to the listeners
 * registered through the inherited addObserver, most recent registration first.
 */
package com.bradarix.utils.observable;

public class ChangeObservable extends Observable{
    private static ChangeObservable observable;

    public static ChangeObservable getInstance() {
        if (observable == null) {
            observable = new ChangeObservable();
        }
        return observable;
    }

    public void notifyOnChange(Object o) {
        synchronized (this) {
            // The array snapshot lets a listener add or remove observers from inside its callback
            // without disturbing this loop.
            Object[] arrLocal = super.getVector().toArray();
            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((ChangeObserListener)arrLocal[i]).onObserChange(o);
            }
        }
    }
}
