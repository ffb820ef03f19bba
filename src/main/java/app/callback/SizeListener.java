package app.callback;

/**
 * Single callback receiving the new width and height together in one call.
 */
public interface SizeListener {
    void onSizeChanged(int width, int height);
}
