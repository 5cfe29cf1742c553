package com.norsabex.pricena.views.draggableview;

/**
 * Told when the DraggableView changes state.
 */
public interface DraggableListener {

    void onMaximized();

    void onMinimized();

    /**
     * Closed calls come only from a minimized view dragged sideways.
     */
    void onClosedToLeft();

    void onClosedToRight();
}
