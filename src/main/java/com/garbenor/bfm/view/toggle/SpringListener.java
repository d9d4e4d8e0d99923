/*
 * Callback interface with four hooks, each passed the Spring concerned.
 */
package com.garbenor.bfm.view.toggle;

public interface SpringListener {
  public void onSpringUpdate(Spring spring);

  public void onSpringAtRest(Spring spring);

  public void onSpringActivate(Spring spring);

  public void onSpringEndStateChange(Spring spring);
}
