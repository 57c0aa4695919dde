/*
 * Runs one chapter of ten levels. It loads a level into the board view and passes the view's
 * callbacks on to the step text, buttons, sounds and saved progress. Every level change sets
 * currentLevel first and then starts a hide animation; onAnimationEnd loads level chapterIndex *
 * 10 + currentLevel and plays the matching show animation. Progress is one preference string per
 * chapter, written on each first solve and in onStop. MissionListAdapter and the small Runnable
 * classes read its package-level fields.
 */
package net.sy599.sokoban.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.sy599.sokoban.R;
import net.sy599.sokoban.SoundManager;
import net.sy599.sokoban.ui.view.ConfirmDialog;
import net.sy599.sokoban.ui.view.GameListener;
import net.sy599.sokoban.ui.view.MusicListener;
import net.sy599.sokoban.ui.view.SettingsDialog;
import net.sy599.sokoban.ui.view.SokobanView;

public class PlayActivity extends Activity implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener, Runnable, MusicListener, GameListener {

	/**
	 * Ten thumbnails, which fix the grid size and make 9 the last level index that run() checks.
	 */
	static final int[] missionImages = new int[] { R.drawable.ic_mission_01, R.drawable.ic_mission_02, R.drawable.ic_mission_03, R.drawable.ic_mission_04,
			R.drawable.ic_mission_05, R.drawable.ic_mission_06, R.drawable.ic_mission_07, R.drawable.ic_mission_08, R.drawable.ic_mission_09, R.drawable.ic_mission_10 };
	GridView missionGrid;
	SokobanView sokobanView;
	private SharedPreferences preferences;
	private TextView stepText;
	private ImageButton undoButton, redoButton;
	private ImageView completeImage;
	private BaseAdapter missionAdapter;
	private SoundManager soundManager;
	private ConfirmDialog dialog;
	private int chapterIndex;
	int currentLevel;
	/**
	 * E.g. "11000000003" means levels 0 and 1 are solved and play resumes at level 3.
	 */
	String progress;
	private Handler handler;

	private Animation slideHideLeft, slideShowRight, slideHideRight, slideShowLeft, scaleShow, fadeInCenter, fadeOutTop;
	/**
	 * Package-level so RestartRunnable can start the same reset animation as the reset button.
	 */
	Animation scaleHide;

	@Override
	public final void onMusicToggled() {
		// Applies the value the shared flag holds at the moment of the call.
		if (SoundManager.musicEnabled) {
			SoundManager.playMusic();
		} else {
			SoundManager.pauseMusic();
		}
	}

	@Override
	public final void onMove() {
		soundManager.playEffect(R.raw.action);
	}

	@Override
	public final void onStateChanged() {
		stepText.setText("第 " + sokobanView.getStepCount() + " 次\n推动");
		// Each button is enabled only while the board has history to undo or redo.
		undoButton.setEnabled(sokobanView.canUndo());
		redoButton.setEnabled(sokobanView.canRedo());
	}

	@Override
	public final void onSolved() {
		soundManager.playEffect(R.raw.win);
		// Only a first solve rewrites and saves the string; e.g. level 2 of "00000000005" becomes
		// "00100000005".
		if (progress.charAt(currentLevel) != '1') {
			progress = progress.substring(0, currentLevel) + "1" + progress.substring(currentLevel + 1);
			preferences.edit().putString("chapter_" + chapterIndex, progress).commit();
		}

		completeImage.startAnimation(fadeInCenter);
		// After one second run() moves on; the activity itself is the Runnable, which lets
		// onDestroy remove it by reference.
		handler.postDelayed(this, 1000);
	}

	@Override
	public final void onDeadlock() {
		soundManager.playEffect(R.raw.dead);
		dialog.show();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Chains the completion image: it fades in, then fades out, then is hidden.
		if (animation == fadeInCenter) {
			completeImage.clearAnimation();
			completeImage.startAnimation(fadeOutTop);
		} else if (animation == fadeOutTop) {
			completeImage.setVisibility(View.INVISIBLE);
			completeImage.clearAnimation();
		} else if (animation == slideHideLeft) {
			// onItemClick already set currentLevel, so this loads the new level; e.g. chapter 2,
			// level 3 loads level 23.
			sokobanView.loadLevel(chapterIndex * 10 + currentLevel);
			sokobanView.startAnimation(slideShowRight);
		} else if (animation == slideHideRight) {
			sokobanView.loadLevel(chapterIndex * 10 + currentLevel);
			sokobanView.startAnimation(slideShowLeft);
		} else if (animation == scaleHide) {
			// Reset and restart reload the same currentLevel.
			sokobanView.loadLevel(chapterIndex * 10 + currentLevel);
			sokobanView.startAnimation(scaleShow);
		} else {
			// Show animations end here and leave the board with no animation.
			sokobanView.clearAnimation();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == fadeInCenter ) {
			completeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.undo:
			sokobanView.undo();
			break;

		case R.id.redo:
			sokobanView.redo();
			break;

		case R.id.reset:
			// The board reloads in onAnimationEnd once scaleHide finishes.
			sokobanView.startAnimation(scaleHide);
			break;

		case R.id.back:
			finish();
			break;

		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class));
			break;

		case R.id.left:
			sokobanView.move(SokobanView.LEFT);
			break;

		case R.id.up:
			sokobanView.move(SokobanView.UP);
			break;

		case R.id.down:
			sokobanView.move(SokobanView.DOWN);
			break;

		case R.id.right:
			sokobanView.move(SokobanView.RIGHT);
			break;

		case R.id.setting:
			new SettingsDialog(this).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives -1 when no chapter extra was passed, and the range check below rejects that.
		chapterIndex = getIntent().getIntExtra("chapter", -1);

		if (chapterIndex >= 0 && chapterIndex <= 9) {
			preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
			// first ten characters mark solved levels, the last one holds the current level
			progress = preferences.getString("chapter_" + chapterIndex, "00000000000");
			// substring(10) takes everything after the ten flags, so the stored level is the
			// single digit 0..9.
			currentLevel = Integer.parseInt(progress.substring(10));
		} else {
			// Calling finish() inside onCreate skips onStart through onStop, so onStop never
			// reaches the unset preferences.
			finish();
			return;
		}

		setContentView(R.layout.activity_play);

		missionGrid = findViewById(R.id.misson);
		sokobanView = findViewById(R.id.sokoban);
		stepText = findViewById(R.id.step);
		undoButton = findViewById(R.id.undo);
		redoButton = findViewById(R.id.redo);
		completeImage = findViewById(R.id.complete);

		handler = new Handler();
		soundManager = new SoundManager(this);
		// Shown from onDeadlock; the positive button restarts the level and the negative one
		// undoes the last step.
		dialog = new ConfirmDialog(this).setMessage("啊哦，这颗粪球已经再也无法被推到洞里了。").withButtons().setPositiveButton("重新开始", new RestartRunnable(this)).setNegativeButton("后退一步", new UndoRunnable(this));
		missionAdapter = new MissionListAdapter(this);
		missionGrid.setAdapter(missionAdapter);
		missionGrid.setOnItemClickListener(this);
		sokobanView.setListener(this);
		// Loaded directly, with no animation, for the first display.
		sokobanView.loadLevel(chapterIndex * 10 + currentLevel);

		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);

		findViewById(R.id.up).setOnClickListener(this);
		findViewById(R.id.down).setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		slideHideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_hide_left);
		slideShowRight = AnimationUtils.loadAnimation(this, R.anim.slide_show_right);
		slideHideRight = AnimationUtils.loadAnimation(this, R.anim.slide_hide_right);
		slideShowLeft = AnimationUtils.loadAnimation(this, R.anim.slide_show_left);
		scaleHide = AnimationUtils.loadAnimation(this, R.anim.scale_hide);
		scaleShow = AnimationUtils.loadAnimation(this, R.anim.scale_show);
		fadeInCenter = AnimationUtils.loadAnimation(this, R.anim.fade_in_center);
		fadeOutTop = AnimationUtils.loadAnimation(this, R.anim.fade_out_top);

		// Every animation reports to onAnimationEnd, which tells them apart by identity.
		slideHideLeft.setAnimationListener(this);
		slideShowRight.setAnimationListener(this);
		slideHideRight.setAnimationListener(this);
		slideShowLeft.setAnimationListener(this);
		scaleHide.setAnimationListener(this);
		scaleShow.setAnimationListener(this);
		fadeInCenter.setAnimationListener(this);
		fadeOutTop.setAnimationListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handler and soundManager stay null when onCreate closed the screen for a bad chapter.
		if (handler != null) {
			// Drops a pending run() from a solve, so no dialog opens on the closed screen.
			handler.removeCallbacks(this);
			soundManager.releaseEffects();
		}
		// Runs even for a rejected chapter; releaseMusic checks the player for null.
		SoundManager.releaseMusic();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current level does nothing; e.g. going from 4 to 2 slides right, and going
		// from 2 to 4 slides left.
		if (position != currentLevel) {
			Animation animation = currentLevel > position ? slideHideRight : slideHideLeft;
			// Set before the animation starts, because onAnimationEnd reads it to pick the level
			// to load.
			currentLevel = position;
			missionAdapter.notifyDataSetChanged();
			sokobanView.startAnimation(animation);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.pauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// playMusic does nothing while musicEnabled is false.
		SoundManager.playMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoundManager.pauseMusic();
		// Rewrites the last character with currentLevel so the next visit resumes there; onSolved
		// has already saved the solved flags.
		progress = progress.substring(0, 10) + currentLevel;
		preferences.edit().putString("chapter_" + chapterIndex, progress).commit();
	}

	@Override
	public void run() {
		// Levels 0..8 advance to the next level; after level 9 a dialog offers replaying from
		// level 0 or leaving.
		if (currentLevel < 9) {
			onItemClick(null, null, currentLevel + 1, 0);
		} else {
			new ConfirmDialog(this).setMessage("恭喜您已经通过本幕的最后关卡！").withButtons().setPositiveButton("重新挑战", new FirstLevelRunnable(this)).setNegativeButton("选择关卡", new ExitRunnable(this)).show();
		}
	}
}
