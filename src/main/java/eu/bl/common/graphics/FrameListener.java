package eu.bl.common.graphics;

/**
 * Receives the frame ticks of a FrameTask.
 */
public interface FrameListener
{
    void onFrame();
}
