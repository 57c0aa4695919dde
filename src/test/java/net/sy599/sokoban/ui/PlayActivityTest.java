package net.sy599.sokoban.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import net.sy599.sokoban.LevelLoader;
import net.sy599.sokoban.R;
import net.sy599.sokoban.SoundManager;

/**
 * The play screen, played through its buttons, board, grid and dialogs. Chapter 1's first level is
 * ########
 * #      #
 * #@$$  .#
 * #   #  #
 * #  #   #
 * #     .#
 * ########
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private static final String SOLVE_LEVEL_0 = "URDRRRLLLDDLDRRRR";
	private static final String SOLVE_LEVEL_9 = "LUULURURRRDDDLLDLURRUUULLDRURRDDLDLLULURDDRRUUDDLLUURLDDRRRUUULRDDLU";
	private MediaPlayer music;

	@Before
	public void setUp() {
		SoundManager.musicEnabled = SoundManager.effectsEnabled = true;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
	}

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	private static ActivityController<PlayActivity> open(String progress) {
		if (progress != null) {
			preferences().edit().putString("chapter_0", progress).commit();
		}
		return Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("chapter", 0)).setup();
	}

	private static void play(PlayActivity activity, String moves) {
		for (char move : moves.toCharArray()) {
			activity.findViewById(new int[] { R.id.up, R.id.down, R.id.left, R.id.right }["UDLR".indexOf(move)]).performClick();
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int[][] board(PlayActivity activity) {
		int[][] grid = ReflectionHelpers.getField(activity.sokobanView, "grid");
		return Arrays.stream(grid).map(int[]::clone).toArray(int[][]::new);
	}

	private static ShadowSoundPool sounds(PlayActivity activity) {
		Object soundManager = ReflectionHelpers.getField(activity, "soundManager");
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(soundManager, "soundPool"));
	}

	private static String steps(PlayActivity activity) {
		return ((TextView) activity.findViewById(R.id.step)).getText().toString();
	}

	private static ViewGroup tile(PlayActivity activity, int position) {
		return (ViewGroup) activity.missionGrid.getAdapter().getView(position, null, activity.missionGrid);
	}

	@Test
	public void playLoadsTheSavedLevel() {
		PlayActivity activity = open("01000000003").get();
		assertArrayEquals(LevelLoader.load(3), board(activity));
		assertEquals("第 0 次\n推动", steps(activity));
		assertEquals(10, activity.missionGrid.getAdapter().getCount());
		assertEquals(View.VISIBLE, tile(activity, 3).getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, tile(activity, 1).getChildAt(0).getVisibility());
		assertTrue(tile(activity, 1).getChildAt(1).isSelected());
		assertFalse(tile(activity, 3).getChildAt(1).isSelected());
	}

	@Test
	public void moveAndPush() {
		PlayActivity activity = open("00000000000").get();
		int[][] start = LevelLoader.load(0);

		play(activity, "L"); // wall
		assertArrayEquals(start, board(activity));
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.action));

		play(activity, "R"); // two boxes in a row
		assertArrayEquals(start, board(activity));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.action));

		play(activity, "U"); // walk
		assertEquals(9, board(activity)[1][1]);
		assertEquals(1, board(activity)[2][1]);
		assertEquals("第 0 次\n推动", steps(activity));

		play(activity, "RD"); // push a box down
		assertEquals(5, board(activity)[3][2]);
		assertEquals(9, board(activity)[2][2]);
		assertEquals("第 1 次\n推动", steps(activity));

		// a swipe to the right pushes the other box
		long time = SystemClock.uptimeMillis();
		activity.sokobanView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
		activity.sokobanView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 55, 0));
		activity.sokobanView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 150, 60, 0));
		assertEquals(5, board(activity)[2][4]);
		assertEquals("第 2 次\n推动", steps(activity));
	}

	@Test
	public void undoAndRedo() {
		PlayActivity activity = open("00000000000").get();
		View undo = activity.findViewById(R.id.undo), redo = activity.findViewById(R.id.redo);
		assertFalse(undo.isEnabled());
		assertFalse(redo.isEnabled());

		play(activity, "URD");
		int[][] afterFirst = board(activity);
		play(activity, "RD"); // a push, then a walk
		assertNotEquals(afterFirst[2][4], board(activity)[2][4]);

		undo.performClick();
		assertArrayEquals(afterFirst, board(activity));
		undo.performClick();
		assertArrayEquals(LevelLoader.load(0), board(activity));
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());

		redo.performClick();
		assertArrayEquals(afterFirst, board(activity));
		assertEquals("第 1 次\n推动", steps(activity));

		// a new push drops what could be redone
		play(activity, "R");
		assertEquals("第 2 次\n推动", steps(activity));
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
	}

	@Test
	public void restartReloadsTheLevel() {
		PlayActivity activity = open("00000000000").get();
		play(activity, "URD");
		activity.findViewById(R.id.reset).performClick();
		idle(1000);
		assertArrayEquals(LevelLoader.load(0), board(activity));
		assertEquals("第 0 次\n推动", steps(activity));
	}

	@Test
	public void solveALevel() {
		PlayActivity activity = open("00100000000").get();
		play(activity, SOLVE_LEVEL_0.substring(0, 6)); // one box home, one not
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.win));

		play(activity, SOLVE_LEVEL_0.substring(6));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.win));
		assertEquals("10100000000", preferences().getString("chapter_0", null));
		assertSame(ReflectionHelpers.getField(activity, "fadeInCenter"), activity.findViewById(R.id.complete).getAnimation());

		idle(2000);
		assertArrayEquals(LevelLoader.load(1), board(activity));
		assertEquals(View.VISIBLE, tile(activity, 1).getChildAt(0).getVisibility());
		assertTrue(tile(activity, 0).getChildAt(1).isSelected());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.complete).getVisibility());
	}

	@Test
	public void solvingTheLastLevelOffersReplayOrExit() {
		for (String button : new String[] { "重新挑战", "选择关卡" }) {
			PlayActivity activity = open("00000000009").get();
			play(activity, SOLVE_LEVEL_9);
			idle(2000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("恭喜您已经通过本幕的最后关卡！", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
			TextView ok = dialog.findViewById(R.id.dialog_ok), cancel = dialog.findViewById(R.id.dialog_cancel);
			assertEquals("重新挑战", ok.getText().toString());
			assertEquals("选择关卡", cancel.getText().toString());

			(button.equals("重新挑战") ? ok : cancel).performClick();
			idle(1000);
			assertFalse(dialog.isShowing());
			if (button.equals("重新挑战")) {
				assertArrayEquals(LevelLoader.load(0), board(activity));
				assertFalse(activity.isFinishing());
			} else {
				assertTrue(activity.isFinishing());
			}
		}

		// leaving within the second after the last solve opens no dialog on the closed screen
		ActivityController<PlayActivity> controller = open("00000000009");
		play(controller.get(), SOLVE_LEVEL_9);
		controller.get().findViewById(R.id.back).performClick();
		Dialog last = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		idle(2000);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deadEnd() {
		PlayActivity activity = open("00000000000").get();
		play(activity, "URRD"); // a box into the corner of two walls
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.dead));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("啊哦，这颗粪球已经再也无法被推到洞里了。", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_close).getVisibility());

		((TextView) dialog.findViewById(R.id.dialog_cancel)).performClick(); // 后退一步
		assertFalse(dialog.isShowing());
		assertArrayEquals(LevelLoader.load(0), board(activity));

		play(activity, "URRD");
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_ok)).performClick(); // 重新开始
		idle(1000);
		assertArrayEquals(LevelLoader.load(0), board(activity));
		assertEquals("第 0 次\n推动", steps(activity));
	}

	@Test
	public void deadEndChecks() {
		// no storage in the top border row or the left border column; some in the bottom row and the right column
		String[][] cases = { { "DRU", "dead" }, { "URDRDL", "dead" }, { "URDRRRLLLDD", "alive" }, { "URDRRRURD", "alive" } };
		for (String[] c : cases) {
			PlayActivity activity = open("00000000000").get();
			play(activity, c[0]);
			assertEquals(c[0], c[1].equals("dead"), sounds(activity).wasResourcePlayed(R.raw.dead));
		}
	}

	@Test
	public void pickALevel() {
		PlayActivity activity = open("00000000005").get();
		activity.missionGrid.performItemClick(null, 2, 2);
		assertSame(ReflectionHelpers.getField(activity, "slideHideRight"), activity.sokobanView.getAnimation());
		idle(1000);
		assertArrayEquals(LevelLoader.load(2), board(activity));
		assertEquals(View.VISIBLE, tile(activity, 2).getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, tile(activity, 5).getChildAt(0).getVisibility());

		activity.missionGrid.performItemClick(null, 7, 7);
		assertSame(ReflectionHelpers.getField(activity, "slideHideLeft"), activity.sokobanView.getAnimation());
		idle(1000);
		assertArrayEquals(LevelLoader.load(7), board(activity));
	}

	@Test
	public void settings() {
		PlayActivity activity = open("00000000000").get();
		assertTrue(music.isPlaying());
		activity.findViewById(R.id.setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox musicBox = dialog.findViewById(R.id.music), soundBox = dialog.findViewById(R.id.sound);
		assertTrue(musicBox.isChecked());
		assertTrue(soundBox.isChecked());

		musicBox.performClick();
		assertFalse(SoundManager.musicEnabled);
		assertFalse(music.isPlaying());
		musicBox.performClick();
		assertTrue(music.isPlaying());

		soundBox.performClick();
		assertFalse(SoundManager.effectsEnabled);
		play(activity, "U");
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.action));
		soundBox.performClick();
		play(activity, "D");
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.action));

		dialog.findViewById(R.id.dialog_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void help() {
		PlayActivity activity = open("00000000000").get();
		activity.findViewById(R.id.help).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().contains("粪球"));
	}

	@Test
	public void leaveAndResume() {
		ActivityController<PlayActivity> controller = open("00000000000");
		PlayActivity activity = controller.get();
		activity.missionGrid.performItemClick(null, 3, 3);
		idle(1000);
		controller.pause();
		assertFalse(music.isPlaying());
		controller.stop();
		assertEquals("00000000003", preferences().getString("chapter_0", null));
		MediaPlayer played = music;
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

		activity = open(null).get();
		assertArrayEquals(LevelLoader.load(3), board(activity));
		assertTrue(music.isPlaying());
	}
}
