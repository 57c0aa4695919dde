package net.sy599.sokoban.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.cmgame.billing.api.GameInterface;
import net.sy599.sokoban.ZApplication;
import net.sy599.sokoban.ui.view.ChapterView;

/**
 * The app's start: the launcher entry of the manifest, through ZApplication, opens the chapter picker.
 * `mvn -B test -Dtest=ChapterActivityTest#start` starts the app this way.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

	@Before
	public void setUp() {
		GameInterface.setPaid(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static ChapterActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
	}

	static ChapterView chapter(ChapterActivity activity, int index) {
		return (ChapterView) activity.getWindow().getDecorView().findViewWithTag(String.valueOf(index));
	}

	@Test
	public void start() {
		ChapterActivity activity = launch();
		assertTrue(activity.getApplication() instanceof ZApplication);
		for (int i = 0; i < 10; i++) {
			assertEquals(i, chapter(activity, i).getChapterIndex());
			assertEquals(i < 8, chapter(activity, i).isUnlocked());
		}
	}

	@Test
	public void openChapter() {
		ChapterActivity activity = launch();
		chapter(activity, 2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("chapter", -1));
		assertFalse(Robolectric.buildActivity(PlayActivity.class, intent).setup().get().isFinishing());

		// no chapter, or one outside 0..9, closes the play screen at once
		assertTrue(Robolectric.buildActivity(PlayActivity.class).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("chapter", 10)).create().get().isFinishing());
	}

	@Test
	public void activateLockedChapter() {
		ChapterActivity activity = launch();
		chapter(activity, 8).performClick();
		assertEquals("激活操作已取消！", ShadowToast.getTextOfLatestToast());
		assertFalse(chapter(activity, 8).isUnlocked());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onResult(2, "001", null);
		assertEquals("激活失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(chapter(activity, 8).isUnlocked());

		GameInterface.setPaid(true);
		chapter(activity, 8).performClick();
		assertEquals("激活成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(chapter(activity, 8).isUnlocked());
		chapter(activity, 8).performClick();
		assertEquals(8, shadowOf(activity).getNextStartedActivity().getIntExtra("chapter", -1));

		// the activation stays for the next start; chapter 10 was not billed
		activity = launch();
		assertTrue(chapter(activity, 8).isUnlocked());
		assertFalse(chapter(activity, 9).isUnlocked());
	}
}
