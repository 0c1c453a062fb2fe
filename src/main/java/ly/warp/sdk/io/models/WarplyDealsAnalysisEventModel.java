package ly.warp.sdk.io.models;

/**
 * Posted on EventBus when the wallet's deals banner is tapped.
 */
public class WarplyDealsAnalysisEventModel {

    /**
     * False unless setPressed(true) is called.
     */
    private boolean pressed = false;

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
