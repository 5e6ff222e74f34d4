/*
 * Focus states: none without ducking, none with ducking allowed, focused.
 */
package com.mivorio.dev248677.app232196;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
