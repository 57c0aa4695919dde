/*
 * Undoes one step on the play screen's board, run from the deadlock dialog's negative button.
 */
package net.sy599.sokoban.ui;

final class UndoRunnable implements Runnable {

	private PlayActivity activity;

	UndoRunnable(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sokobanView.undo();
	}
}
