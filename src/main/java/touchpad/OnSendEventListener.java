package touchpad;

/**
 * The touchpad screen that MkManager tells about gestures it recognised.
 */
public interface OnSendEventListener {
    void onSingleLongPressEvent(boolean cancel);

    void showFingerTips();
}
