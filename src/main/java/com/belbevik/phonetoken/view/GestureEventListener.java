package com.belbevik.phonetoken.view;

/**
 * Reports whether a finished gesture matched the stored pattern.
 */
public interface GestureEventListener {
    public void onGestureEvent(boolean matched);
}
