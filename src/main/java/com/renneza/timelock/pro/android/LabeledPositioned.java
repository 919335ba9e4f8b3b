package com.renneza.timelock.pro.android;

/**
 * Adds a label display name to the positionable interface.
 *
 */
public interface LabeledPositioned extends Positioned {
    /**
     * Adds only a label; position and span come from Positioned.
     */
    String getLabel();
}
