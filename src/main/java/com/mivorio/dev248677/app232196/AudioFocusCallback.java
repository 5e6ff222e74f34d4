/*
 * Receives focus changes; canDuck is true only for transient, duck-allowed losses.
 */
package com.mivorio.dev248677.app232196;

public interface AudioFocusCallback {
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}
