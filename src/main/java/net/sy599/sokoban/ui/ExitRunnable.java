/*
 * Closes the play screen when run; it is the negative button of the final-level dialog.
 */
package net.sy599.sokoban.ui;

final class ExitRunnable implements Runnable {

	private PlayActivity activity;

	ExitRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
