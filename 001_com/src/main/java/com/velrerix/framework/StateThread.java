package com.velrerix.framework;

/**
 *
 * Handles thread states and sync functions
 */
public abstract class StateThread extends Thread {
	/**
	 * Current state; 6 is idle, 2 is active.
	 */
	byte state = 6;
	public static byte defaultState;

	public byte getDefaultState() {
		return defaultState;
	}

	/**
	 * Only an idle thread (6) can be prepared. It moves to 0 and wakes threads blocked in
	 * waitWhileIdle.
	 */
	public synchronized boolean prepare() {
		if (state == 6) {
			state = 0;
			notifyAll();
			return true;
		} else {
			return false;
		}
	}

	public abstract void run();

	public synchronized boolean activate() {
		if (state == 1) {
			state = 2;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * From 3, 4 or 5 this returns that state and goes back to idle. Otherwise it returns -1 and
	 * leaves the state unchanged.
	 */
	public synchronized byte release() {
		byte s = -1;

		if (state == 4 || state == 3 || state == 5) {
			s = state;
			state = 6;

		}
		return s;
	}

	public synchronized boolean isIdle() {
		return state == 6;
	}

	public synchronized boolean isActive() {
		return state == 2;
	}

	protected synchronized boolean transition(byte state) {
		// Allowed moves: 0→1, 1→4, 1→5, 2→3, 2→5. Any other request returns false and keeps the
		// state.
		if ((state == 5 && (this.state == 1 || this.state == 2)) || (state == 4 && this.state == 1) || (state == 3 && this.state == 2) || (state == 1 && (this.state == 0))) {
			this.state = state;
			return true;
		} else {
			return false;
		}
	}

	protected synchronized void waitWhileIdle() throws Exception {
		if (state == 6) {
			wait();
		}
	}
}
