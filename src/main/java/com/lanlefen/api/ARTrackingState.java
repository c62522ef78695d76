/*
 * Maps native tracking-state codes to constants; fromNumber returns null for unmatched codes such
 * as 3.
 */
package com.lanlefen.api;

/** Indicates whether an entity is being actively tracked. */
public enum ARTrackingState {
  SUCCESS(0),
  LOST(1),
  STOPPED(2),
  INITIALIZING(10);

  public final int mIndex;

  ARTrackingState(int index) {
    mIndex = index;
  }

  public static ARTrackingState fromNumber(int number) {
    for (ARTrackingState status : values()) {
      if (status.mIndex == number) {
        return status;
      }
    }
    return null;
  }
}
