/*
 * Callback for a link button press, taking two int states and a lock-check flag.
 */
package com.calvevio.buttonview;

public interface LinkAppListener {

  public void didPressLinkButton(int state, int state2, boolean checkLock);
  
}
