/*
 * Shows ten chapter tiles and opens the play screen for an unlocked one, passing its index as the
 * "chapter" extra. A locked tile starts the billing flow with this activity as the callback, and
 * onResult unlocks the tile that was tapped last. Unlock state is rebuilt on every onCreate from
 * the free-chapter rule and the billing activation flag.
 */
package net.sy599.sokoban.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import net.sy599.sokoban.R;
import net.sy599.sokoban.ui.view.ChapterView;

public class ChapterActivity extends Activity implements View.OnClickListener, GameInterface.IPayCallback {

	private ChapterView[] chapterViews;
	private ChapterView selectedChapter;

	@Override
	public void onClick(View v) {
		if (v instanceof ChapterView) {
			// Stored in a field because onResult gets no view and must know which tile to unlock.
			selectedChapter = (ChapterView) v;
			if (selectedChapter.isUnlocked()) {
				Intent playIntent = new Intent(this, PlayActivity.class);
				playIntent.putExtra("chapter", selectedChapter.getChapterIndex());
				startActivity(playIntent);
			} else {
				GameInterface.doBilling(this, true, false, selectedChapter.getChapterLabel(), null, this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter);

		// The array index is the chapter index that PlayActivity accepts, 0..9.
		chapterViews = new ChapterView[10];
		chapterViews[0] = findViewById(R.id.chapter_1);
		chapterViews[1] = findViewById(R.id.chapter_2);
		chapterViews[2] = findViewById(R.id.chapter_3);
		chapterViews[3] = findViewById(R.id.chapter_4);
		chapterViews[4] = findViewById(R.id.chapter_5);
		chapterViews[5] = findViewById(R.id.chapter_6);
		chapterViews[6] = findViewById(R.id.chapter_7);
		chapterViews[7] = findViewById(R.id.chapter_8);
		chapterViews[8] = findViewById(R.id.chapter_9);
		chapterViews[9] = findViewById(R.id.chapter_10);

		for (int i = 0; i < chapterViews.length; i++) {
			chapterViews[i].setOnClickListener(this);
			// the first eight chapters are free, the rest need activation
			if (i < 8 || GameInterface.getActivateFlag(chapterViews[i].getChapterLabel())) {
				chapterViews[i].unlock();
			}
		}
	}

	@Override
	public void onResult(int resultCode, String billingIndex, Object obj) {
		switch (resultCode) {
		// Only code 1 unlocks the tile; code 2 and any other code just show a toast.
		case 1:
			Toast.makeText(this, "激活成功！", Toast.LENGTH_SHORT).show();
			selectedChapter.unlock();
			break;

		case 2:
			Toast.makeText(this, "激活失败，请重试！", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(this, "激活操作已取消！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
