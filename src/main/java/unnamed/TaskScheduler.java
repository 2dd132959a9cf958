package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

/**
 * Facility for scheduling tasks to run after a delay on a timer thread.
 */

public final class TaskScheduler 
{
    private Timer timer = new Timer();

    /**
     * Creates a TaskScheduler. The given display is not used.
     */
    public TaskScheduler(Display display) { }

    /**
     * Schedules a {@link Runnable} to be executed after the specified delay.
     *
     * @param   runnable Runnable to be executed
     * @param   delay The delay after which the Runnable will be executed.
     * @return the scheduled task
     */
    public final ScheduledTask scheduleTask(Runnable runnable, long delay)
    {
        // java.util.Timer runs all tasks in turn on one background thread; a negative delay makes
        // schedule throw IllegalArgumentException.
        RunnableTask task= new RunnableTask(this, runnable);

        timer.schedule(task, delay);

        return task;
    }
}
