package com.lanvalor.sdk;

/**
 * Unchecked exception handed to {@link YMPlacementListener#adDisplayFailed(YMException)} and thrown
 * when a placement view is built before the SDK is initialized.
 */
public class YMException extends RuntimeException {
  public YMException(String message) {
    super(message);
  }
}
