package unnamed;

import java.util.TimerTask;

/**
 * A task handed out by {@link TaskScheduler#scheduleTask}; cancel() stops it before it runs.
 */
public abstract class ScheduledTask extends TimerTask
{
}
