/*
 * Hands out the elements of a fixed array one at a time, in array order. getNextObject returns
 * null once the end is reached, and close jumps straight to the end.
 */
package com.ibm.eic.model;

public class EICInstanceEnumerator {

	private final EICInstance[] items;
	private final int itemsLength;
	private int index = 0;
	private static final EICInstance[] EMPTY_EICINSTANCE_ARRAY = new EICInstance[0];

	public EICInstanceEnumerator(EICInstance[] items) {
		this.items = items;
		this.itemsLength = items.length;
	}
	
	public EICInstanceEnumerator() {
		this(EMPTY_EICINSTANCE_ARRAY);
	}

	/**
	 * Synchronized so two threads cannot receive the same element.
	 */
	public final synchronized EICInstance getNextObject()  {
		for (;;) {
			if (index == itemsLength) {
				close();
				return null;
			} else {
				return createObject(this.items[index++]);
			}
		}
	}

	private EICInstance createObject(EICInstance key) {
		return key;
	}

	public final synchronized void close() {
		this.index = itemsLength;
	}

}
