/*
 * Drives the update and paint cycle of whatever BaseCanvas the Display is showing, aiming at one
 * frame per 40 ms. Each pass calls onUpdate with a running frame number, asks for a repaint and
 * waits briefly for the canvas to report it painted. It then sleeps off the rest of the frame.
 * Other displayables just get a 40 ms sleep, and requestStop ends the loop after the current pass.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class RenderThread extends Thread {

    private Display display;
    private Displayable currentScreen = null;

    private int frameDelay = 40; // 25 fps
    private volatile boolean stopRequested = false;

    // when set, the frame time is only measured every frameDelayReset frames
    private boolean frameLimited = false;

    // to determine how frequently frame rate must be limited
    private int frameCounter = 0;
    /**
     * With frameLimited on, timing is measured once every frameDelayReset + 1 frames, 41 at the
     * default. The sleep from that measurement is reused in between.
     */
    private int frameDelayReset = frameDelay;

    private long sleepTime = 0;

    public static long lastFrameTime = 0;

    public RenderThread(Display display) {
        this.display = display;
    }

    public final void run() {
        int frame = 0;
        frameCounter = 0;

        // Exceptions from a pass are swallowed, so the loop keeps running.
        while (!stopRequested) {
            try {
                // lastFrameTime is stamped only on frames whose time will be measured.
                if (!frameLimited || frameCounter == 0) {
                    lastFrameTime = System.currentTimeMillis();
                }

                currentScreen = display.getCurrent();
                if (currentScreen != null && currentScreen instanceof BaseCanvas) {
                    // A canvas not yet marked visible gets showNotify from this thread. The
                    // counter is set to 1 so the next frame is measured.
                    if (!((BaseCanvas) currentScreen).visible) {
                        ((BaseCanvas)currentScreen).showNotify();
                        frameCounter = 1;
                    }

                    // update the current screen
                    ((BaseCanvas)currentScreen).onUpdate(frame++);

                    // repaint the screen
                    ((BaseCanvas)currentScreen).painted = false;
                    ((BaseCanvas)currentScreen).repaint();

                    // service/wait for repaint to finish if system is not paused
                    if (!BaseCanvas.paused) {
                        ((BaseCanvas)currentScreen).serviceRepaints();
                    }

                    // wait up to 35 ms for the paint to finish
                    for (int i = 0; i < 7; ++i) {
                        // Polls at most seven times, 5 ms apart, and then goes on whether or not
                        // the paint finished.
                        if (((BaseCanvas)currentScreen).painted) {
                            break;
                        }
                        Thread.sleep(5);
                    }

                    ((BaseCanvas)currentScreen).painted = true;

                    // keep the frame rate
                    if (frameLimited && frameCounter != 0) {
                        --frameCounter;
                    } else {
                        // Example: a 15 ms frame sleeps 25 ms, and a frame of 40 ms or more sleeps
                        // 0.
                        long frameTime = System.currentTimeMillis() - lastFrameTime;

                        if (frameTime < frameDelay) {
                            sleepTime = frameDelay - frameTime;
                        } else {
                            sleepTime = 0;
                        }

                        frameCounter = frameDelayReset;
                    } // limit frame rate

                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception e) {}
                }
                else {
                    try {
                        Thread.sleep(frameDelay);
                    } catch (Exception e) {}
                }
            }
            catch (Exception e) { /* ignore errors */ }
        }
    }

    public final void requestStop() {
        stopRequested = true;
    }


}
