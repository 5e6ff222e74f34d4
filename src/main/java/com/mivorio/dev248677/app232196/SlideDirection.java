/*
 * Slide directions passed to showAnimated when a banner is displayed.
 */
package com.mivorio.dev248677.app232196;

public enum SlideDirection {
  NONE,
  DOWN,
  UP
}
