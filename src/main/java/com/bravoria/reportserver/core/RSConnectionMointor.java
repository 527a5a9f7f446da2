package com.bravoria.reportserver.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class helps to implement a monitor task and provides methods to start and or stop execution
 * of that task.
 *
 */
class RSConnectionMointor
{
    private Timer     timer;
    private TimerTask task;
    private long      delay;
    
    public RSConnectionMointor( TimerTask task, long delay )
    {
        this.task = task;
        this.delay = delay;
    }

    /**
     * Starts execution of the time task routine.
     */
    public synchronized void startMonitoring()
    {
        if( timer == null )
        {
            timer = new Timer();
            // The first run comes after one delay and then repeats every delay milliseconds. A
            // TimerTask can be scheduled only once, so each start schedules a new one that runs
            // task, and monitoring can start again after stopMonitoring.
            timer.schedule( new TimerTask()
            {
                public void run()
                {
                    task.run();
                }
            }, delay, delay);
        }
    }
    
    /**
     * Stops execution of the time task routine.
     */
    public synchronized void stopMonitoring()
    {
        if( timer != null )
        {
            timer.cancel();
            task.cancel();
            timer = null;
        }
    }
    
    /**
     * Is the timer currently active.
     */
    public boolean isMonitored()
    {
        // Reads the timer without taking the lock held by start and stop.
        if ( timer != null )
        {
            return true;
        }
        return false;
    }
    
    public String toString()
    {
        return "Monitored = " + isMonitored();
    }
    
}
