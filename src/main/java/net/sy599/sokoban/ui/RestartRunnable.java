/*
 * Starts scaleHide on the board, so PlayActivity reloads the same level when the animation ends
 * and then scales it back in.
 */
package net.sy599.sokoban.ui;

final class RestartRunnable implements Runnable {

	private PlayActivity activity;

	RestartRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sokobanView.startAnimation(activity.scaleHide);
	}
}
