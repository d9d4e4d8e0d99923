package com.garbenor.core;

/**
 * Shows and hides the overlays that stand for the state of a screen's content: "no result" and
 * "failed".
 */
public interface ContentStatusViewProvider {

	public void setNoResultText(String text);

	public void showNoResultView();

	public void hideNoResultView();

	public boolean isNoResultViewVisible();

	public void showFailView();

	public void hideFailView();
}
