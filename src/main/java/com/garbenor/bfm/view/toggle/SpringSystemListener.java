/*
 * Two hooks, before and after integration, each given the BaseSpringSystem.
 */
package com.garbenor.bfm.view.toggle;

public interface SpringSystemListener {

  public void onBeforeIntegrate(BaseSpringSystem baseSpringSystem);

  public void onAfterIntegrate(BaseSpringSystem baseSpringSystem);
}
