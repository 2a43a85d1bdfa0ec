package beam.coretools;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window flags of the call screen: keep the screen on, show over the lock screen and turn the
 * screen on when the call comes in.
 */
public class DisplayUtils {

    /**
     * One mask serves both methods, so clearing removes exactly the three flags that setting
     * added.
     */
    private static final int CALL_WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    public static void setCallWindowFlags(Window window) {
        window.addFlags(CALL_WINDOW_FLAGS);
    }

    /**
     * Only these three flags are cleared; any other flags on the window stay as they are.
     */
    public static void removeCallWindowFlags(Window window) {
        window.clearFlags(CALL_WINDOW_FLAGS);
    }
}
