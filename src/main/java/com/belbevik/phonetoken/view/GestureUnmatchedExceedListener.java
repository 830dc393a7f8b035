package com.belbevik.phonetoken.view;

/**
 * Receives the attempts left after each unmatched gesture; 0 means none are left.
 */
public interface GestureUnmatchedExceedListener {
	void onUnmatchedExceedBoundary(int triesLeft);
}
