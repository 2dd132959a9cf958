package unnamed;

/**
 * The task by which a {@link TaskScheduler} runs a Runnable on its timer thread.
 */
public final class RunnableTask extends ScheduledTask
{
    private final Runnable runnable;

    /**
     * @param scheduler the scheduler whose timer runs this task
     * @param runnable  run when the delay has passed
     */
    public RunnableTask(TaskScheduler scheduler, Runnable runnable)
    {
        // The scheduler argument is not kept; only the runnable is stored.
        this.runnable = runnable;
    }

    public final void run()
    {
        runnable.run();
    }
}
