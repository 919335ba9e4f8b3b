/*
 * Runs doWork repeatedly on its own thread between the onStart and onFinish hooks. The loop ends
 * once stop clears the running flag or shouldContinue returns false.
 */
package solutions.meobu.common.task;

public abstract class BackgroundTask implements Runnable {

	/**
	 * Volatile, so the worker loop sees a stop called from another thread.
	 */
	private volatile boolean running;
	private Thread thread = null;
	
	protected void onStart() {
		
	}
	
	protected boolean shouldContinue() {
		return true;
	}
	
	protected abstract void doWork();
	
	protected void onFinish() {
		
	}
	
	protected void onStop() {

	}

	public void start() {
		
		// A second start is ignored while a thread is set. stop clears the thread so the task can
		// start again.
		if ( thread == null ) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void stop() {
		
		running = false;
		onStop();
		thread = null;
	}
	
	@Override
	public void run() {
		
		onStart();
		while ( running && shouldContinue() ) {
			doWork();
		}
		
		onFinish();
	}
}
