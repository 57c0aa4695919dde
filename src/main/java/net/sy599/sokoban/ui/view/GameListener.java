/*
 * Callbacks from SokobanView for moves, board changes, solved boards, stuck boxes.
 */
package net.sy599.sokoban.ui.view;

public interface GameListener {
    
    void onMove();

    void onStateChanged();

    void onSolved();

    void onDeadlock();
}
