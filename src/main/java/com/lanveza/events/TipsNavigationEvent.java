/*
 * Carries a single integer direction as a public, mutable event field.
 */
package com.lanveza.events;

public class TipsNavigationEvent {

	public int direction;

	public TipsNavigationEvent(int direction) {
		super();
		this.direction = direction;
	}

}
