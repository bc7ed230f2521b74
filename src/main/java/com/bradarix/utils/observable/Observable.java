package com.bradarix.utils.observable;

import java.util.Vector;

public abstract class Observable {
	private Vector<ChangeObserListener> vector = new Vector<ChangeObserListener>();

	public synchronized void addObserver(ChangeObserListener o) {
		if (o == null) {
			throw new NullPointerException();
		}
		// Registration is duplicate-free by equals, so adding the same listener twice still
		// produces only one notification.
		if (!vector.contains(o)) {
			vector.addElement(o);
		}
	}

	public synchronized void deleteObserver(Object o) {
		vector.removeElement(o);
	}

	/**
	 * Returns the live vector rather than a copy, so callers that iterate it should hold this
	 * object's lock as notifyOnChange does.
	 */
	public Vector<ChangeObserListener> getVector() {
		return vector;
	}
	
	
}
