package com.bravoria.reportserver.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The monitor class that will run a TimerTask 
 * in a specific interval
 *
 */
class RSRSESessionMointor {
    /**
     * timer is non-null exactly while monitoring, which is what isMonitored reports.
     */
    private Timer timer;
    private TimerTask task;
    private long delay;

    /**
     * Create a new instance of RSRSESessionMointor
     *
     * @param task
     *				The TimerTask to be run
     * @param delay
     *				The interval to check
     */
    public RSRSESessionMointor(TimerTask task, long delay) {
		this.task = task;
		this.delay = delay;

    } /* RSRSESessionMointor */

    /**
     * Start the monitor
     *
     */
    public synchronized void startMonitoring() {
		if (timer == null) {
		    // A daemon thread does not keep the JVM alive. The task first runs after delay ms,
		    // then again delay ms after each run.
		    timer = new Timer(true);
		    // NOte that task.run() will be run in the same thread as 
		    // the timer. A TimerTask can be scheduled only once, so each
		    // start schedules a new one that runs task.
		    timer.schedule(new TimerTask() {
			    public void run() {
				    task.run();
			    }
		    }, delay, delay);
		}

    } /* startMonitoring */

    /**
     * Stop the monitor
     *
     */
    public synchronized void stopMonitoring() {
		if (timer != null) {
		    // A cancelled Timer cannot schedule again, so the next start creates a new one.
		    timer.cancel();
		    timer = null;
		}

    } /* stopMonitoring */

	/**
	 * Return if the monitor is monitoring or not
	 *
	 * @return returns true if the task is monitored
	 */
	public boolean isMonitored() {

		if (timer != null)
			return true;
		else
			return false;

	} /* isMonitored */

	/**
	 * Return the status of the monitor
	 *
	 * @return returns a string that tells whether the task is monitored
	 */
	public String toString() {
		return "Monitored = " + isMonitored();

	} /* toString */

} /* RSRSESessionMointor */
