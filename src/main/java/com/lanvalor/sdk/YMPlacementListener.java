package com.lanvalor.sdk;

/**
 * Interface to notify on the success and failure of an ad response from the server in the
 * YM platform
 */
public interface YMPlacementListener {
  /**
   * Method called when an Ad is successfully displayed on a placement
   * A callback made to this method implies Ad is correctly displayed on the placement
   * Thus, there is no need to check the failure to display the ad in the {@link #adDisplayFailed}
   * on getting a response from this method.
   * Failure to display an ad will be indicated by a call to {@link #adDisplayFailed(YMException)}
   * with the appropriate reason code.
   */
  void adDisplayed();

  /**
   * Method called when Ad is unsuccessfully displayed on a placement
   *
   * @param e Exception describing why the Ad did not load
   *          Call e.getLocalizedMessage() for more details.
   */
  void adDisplayFailed(YMException e);

  /**
   * This method is called only if an Ad is clicked and is about to take the user out of the
   * application, before the Ad redirects the user elsewhere.
   */
  void adLeavesApp();

  /**
   * A do-nothing listener that YMPlacementView's public constructors install. It lets callbacks be
   * invoked without a null check when the app never supplies its own listener.
   */
  class EmptyPlacementListener implements YMPlacementListener {

    @Override
    public void adDisplayed() {
      // Intentional Noop
    }

    @Override
    public void adDisplayFailed(YMException e) {
      // Intentional Noop
    }

    @Override
    public void adLeavesApp() {
      // Intentional Noop
    }
  }
}
