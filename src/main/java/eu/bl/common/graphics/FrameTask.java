package eu.bl.common.graphics;

/**
 * A Runnable for posting frame ticks: each run calls the listener's onFrame().
 */
public class FrameTask implements Runnable
{
    private final FrameListener listener;

    public FrameTask(FrameListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.onFrame();
    }
}
