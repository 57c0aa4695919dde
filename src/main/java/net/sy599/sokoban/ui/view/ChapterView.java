/*
 * Draws one square chapter tile: a background, the chapter's icon and its title, with a lock image
 * drawn on top until unlock() is called. The chapter index comes from the view's tag, which must
 * parse as an integer from 0 to 9 so it can index both arrays. Bitmaps are decoded at resource
 * size here and stretched to the view in onSizeChanged, which also sets the text size, so drawing
 * relies on a layout pass first.
 */
package net.sy599.sokoban.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.sy599.sokoban.R;

public class ChapterView extends View {
    
    private static final int[] chapterIcons = {
        R.drawable.ic_chapter_01,
        R.drawable.ic_chapter_02,
        R.drawable.ic_chapter_03,
        R.drawable.ic_chapter_04,
        R.drawable.ic_chapter_05,
        R.drawable.ic_chapter_06,
        R.drawable.ic_chapter_07,
        R.drawable.ic_chapter_08,
        R.drawable.ic_chapter_09,
        R.drawable.ic_chapter_10,
    };
    
    private static final String[] chapterTitles = {
        "第一幕", "第二幕", "第三幕", "第四幕", "第五幕",
        "第六幕", "第七幕", "第八幕", "第九幕", "第十幕"
    };

    private boolean unlocked;
    private int chapterIndex, viewWidth, viewHeight;
    private Bitmap background, chapterBitmap, lockBitmap;

    private Paint paint;

    public ChapterView(Context context, AttributeSet attr) {
        super(context, attr);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFB84F0B);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // The tag is read in the constructor, so it must already be set in the layout; a missing
        // or non-numeric tag throws here.
        chapterIndex = Integer.parseInt(getTag().toString());
        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_chapter);
        chapterBitmap = BitmapFactory.decodeResource(getResources(), chapterIcons[chapterIndex]);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_chapter_lock);
    }

    public final void unlock() {
        unlocked = true;
        invalidate();
    }

    public final int getChapterIndex() { return chapterIndex; }

    /**
     * Only indices above 7 get a label: index 8 gives "001", index 9 gives "002", and lower
     * indices give an empty string.
     */
    public final String getChapterLabel() { return chapterIndex > 7 ? "00" + (chapterIndex - 7) : ""; }

    public final boolean isUnlocked() { return unlocked; }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(chapterBitmap, 0, 0, null);
        // Centred text with its baseline a quarter down plus 4 px; a 200 px tile gives 40 px text
        // at y = 54.
        canvas.drawText(chapterTitles[chapterIndex], viewWidth / 2, viewHeight / 4 + 4, paint);
        if (!unlocked) {
            canvas.drawBitmap(lockBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the height spec, so the tile is square whatever width the parent
        // offers.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        background = Bitmap.createScaledBitmap(background, w, h, true);
        chapterBitmap = Bitmap.createScaledBitmap(chapterBitmap, w, h, true);
        lockBitmap = Bitmap.createScaledBitmap(lockBitmap, w, h, true);
        paint.setTextSize(h / 5);
    }
}
