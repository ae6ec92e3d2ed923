package com.velrerix.framework;

public abstract class StateThread extends Thread{
	/*
	 * 6 = idle, 0 = task requested, 1 = running, 2 = cancel requested,
	 * 3, 4 and 5 = task finished.
	 */
	byte state = 6;
	/**
	 * This is static, so every StateThread shares one result, and getLastResult returns it from
	 * any instance.
	 */
	public static byte lastResult;

	public byte getLastResult(){
		return lastResult;
	}

	/*
	 * This method must be called by the method that wants to transition 
	 * the thread from 'IDLE' to 'BUSY' state. It returns true if the 
	 * command has been sent successfully, else returns false.
	 */
	public synchronized boolean begin(){
		if (state == 6){
			// Wakes this thread if it is blocked in waitWhileIdle.
			state = 0;notifyAll();
			return true;
		}
		return false;
	}

	/*
	 * This method must be called by the method that wants the running task
	 * to be cancelled.
	 */
	public synchronized boolean requestCancel(){
		if (state == 1){
			state = 2;
			return true;
		}
		return false;
	}

	/*
	 * Returns the state of a finished task (3, 4 or 5) and puts the thread
	 * back to idle. Returns -1 if no task has finished.
	 */
	public synchronized byte takeResult(){
		byte finishedState = -1;
		if ((state == 4) || (state == 3) || (state == 5)){
			finishedState = state;
			state = 6;
		}
		return finishedState;
	}

	/*
	 * This method must be called by any thread that wants to check if this 
	 * thread is idle.
	 */
	public synchronized boolean isIdle(){
		return (state == 6);
	}

	/*
	 * This method must be called by any thread that wants to check if this 
	 * thread's task has been asked to cancel.
	 */
	public synchronized boolean isCancelRequested(){
		return (state == 2);
	}

	/*
	 * This method must ONLY called by this thread to change its own current 
	 * state.
	 */
	protected synchronized boolean changeState(byte newState){
		// Allowed moves are 0 to 1, 1 to 4 or 5, and 2 to 3 or 5. Any other request returns false
		// and keeps the state, so 3 can only follow requestCancel().
		if (((newState == 5) && ((state == 1) || (state == 2))) ||
				((newState == 4) && (state == 1)) ||
				((newState == 3) && (state == 2)) ||
				((newState == 1) && (state == 0))){
			state = newState;
			return true;
		}
		return false;
	}

	/*
	 * This should be called by this thread when it wants to ensure that it is
	 * currently not idle before continuing execution.
	 */
	protected synchronized void waitWhileIdle() throws Exception{
		// Returns at once unless idle. The wait releases the lock so begin() can get in and wake
		// this thread.
		while (state == 6){
			wait();
		}
	}

	/*
	 * This is the executable portion of the thread which defines what the thread
	 * is actually supposed to do.
	 */
	public abstract void run();
}
