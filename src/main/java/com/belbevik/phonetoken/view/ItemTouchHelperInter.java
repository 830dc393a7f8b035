/*
 * Callback for moving a list item from one position to another.
 */
package com.belbevik.phonetoken.view;

/**
 *
 * 移动接口
 */

public interface ItemTouchHelperInter {

    void onItemChange(int fromPosition, int toPosition);
}
