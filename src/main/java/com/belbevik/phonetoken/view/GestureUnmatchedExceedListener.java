package com.belbevik.phonetoken.view;

/**
 * Receives the boundary value when unmatched gesture input goes past it.
 */
public interface GestureUnmatchedExceedListener {
	void onUnmatchedExceedBoundary(int boundary);
}
