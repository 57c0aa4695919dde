package net.sy599.sokoban.ui;

import android.app.Activity;
import android.os.Bundle;

import net.sy599.sokoban.R;

/**
 * How to play; the back key returns to the game.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
