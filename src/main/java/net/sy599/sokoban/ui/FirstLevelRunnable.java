/*
 * Jumps back to level 0 by calling onItemClick with position 0, as if that grid cell were tapped.
 */
package net.sy599.sokoban.ui;

final class FirstLevelRunnable implements Runnable {

	private PlayActivity activity;

	FirstLevelRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.onItemClick(null, null, 0, 0);
	}
}
