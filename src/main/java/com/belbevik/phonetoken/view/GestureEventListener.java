package com.belbevik.phonetoken.view;

/**
 * Callback carrying one boolean flag for a gesture.
 */
public interface GestureEventListener {
    public void onGestureEvent(boolean zoomOut);
}
