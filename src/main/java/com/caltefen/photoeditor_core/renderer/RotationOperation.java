/*
 * A package-private rotation operation with type code 0 that stores one angle, read and written
 * through its getter and setter.
 */
package com.caltefen.photoeditor_core.renderer;

class RotationOperation implements IActionQueue.IRotationOperation {
    /**
     * Stays 0 until setAngle is called.
     */
    private float m_angle;

    @Override
    public float getAngle() {
        return m_angle;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setAngle(float angle) {
        m_angle = angle;
    }
}
