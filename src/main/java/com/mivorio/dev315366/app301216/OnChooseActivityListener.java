package com.mivorio.dev315366.app301216;

/**
 * Asked by ActivityChooserModel before it hands out the intent of a chosen activity.
 */
public interface OnChooseActivityListener {
    /**
     * Returns true when the listener has handled the choice itself.
     */
    boolean onChooseActivity();
}
