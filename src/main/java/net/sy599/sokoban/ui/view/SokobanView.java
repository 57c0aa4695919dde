/*
 * Runs a Sokoban board. loadLevel copies a grid of bit-flag cells from LevelLoader, move() changes
 * it on fling gestures, and onDraw draws it tile by tile from a scaled sprite sheet. Each push
 * stores a full grid snapshot under the new step number, and undo and redo copy those snapshots
 * back and find the player again. After a push the listener hears onStateChanged, then onSolved or
 * possibly onDeadlock. While the window is visible, a self-posting runnable flips the player's
 * animation frame.
 */
package net.sy599.sokoban.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import net.sy599.sokoban.LevelLoader;
import net.sy599.sokoban.R;

public class SokobanView extends View implements GestureDetector.OnGestureListener, Runnable {

    // Cell values and flags of the level grid
    private static final int INVALID = -1;
    private static final int WALL = 0;
    /**
     * FLOOR, STORAGE, BOX and PLAYER are separate bits joined with OR, so a box on storage is
     * 1|2|4 = 7. WALL and INVALID are whole values, and -1 has every bit set, so flag tests guard
     * with > 0 to exclude it.
     */
    private static final int FLOOR = 1;
    private static final int STORAGE = 2;
    private static final int BOX = 4;
    private static final int PLAYER = 8;

    // Move directions, also the column of the player sprite in the tile sheet
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * step counts pushes made so far; maxStep is the highest step redo may return to.
     */
    private int step, maxStep, screenWidth, tileSize;
    private float offsetX, offsetY;
    // row, column, facing direction, animation frame
    private int[] playerState;
    private int[][] grid;

    private Rect srcRect, dstRect;
    // grid snapshots by step number
    private SparseArray<int[][]> history;
    /**
     * tileSheet is sourceBitmap scaled to 4 by 3 tiles. Row 0 holds wall, storage, box and
     * box-on-storage. Rows 1 and 2 hold the two player frames, one column per direction.
     */
    private Bitmap sourceBitmap, tileSheet;

    private GameListener listener;
    private GestureDetector gestureDetector;


    public SokobanView(Context context, AttributeSet attr) {
        super(context, attr);

        gestureDetector = new GestureDetector(context, this);
        srcRect = new Rect();
        dstRect = new Rect();
        history = new SparseArray<int[][]>();
        playerState = new int[4];

        // Tiles, offsets and measuring all use the display width, not the view's laid-out size.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sokoban);
    }

    private void findPlayer() {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                // Stops at the first player flag in row-major order; with none, playerState keeps
                // its old row and column.
                if (grid[i][j] > 0 && (grid[i][j] & PLAYER) == PLAYER) {
                    playerState[0] = i;
                    playerState[1] = j;
                    return;
                }
            }
        }
    }

    private void saveState() {
        // Every row copy uses row 0's length, so the grid is taken to be rectangular.
        int[][] copy = new int[grid.length][grid[0].length];
        for (int i = 0; i < copy.length; i++) {
            System.arraycopy(grid[i], 0, copy[i], 0, grid[i].length);
        }
        // Overwrites any snapshot already stored at this step, which replaces an undone branch
        // once a new push is made.
        history.put(step, copy);
    }

    public final void undo() {
        int[][] state;
        // step is decremented before the lookup, so the previous push's snapshot is restored,
        // player position included. Copying into the existing rows keeps the grid's size.
        if (step > 0 && (state = history.get(--step)) != null) {
            for (int i = 0; i < state.length; i++) {
                System.arraycopy(state[i], 0, grid[i], 0, state[i].length);
            }
            findPlayer();
            if (listener != null) {
                listener.onStateChanged();
            }
            invalidate();
        }
    }

    public final void loadLevel(int level) {
        int[][] data = LevelLoader.load(level);

        // The level is copied, so moves change only this grid and not the array LevelLoader
        // returned.
        grid = new int[data.length][data[0].length];
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, grid[i], 0, data[i].length);
        }

        // One tile of margin, and at most 16 tiles across: a 1080 px screen and an 8-row by
        // 10-column level give 1080 / min(16, 11) = 98 px tiles.
        tileSize = screenWidth / Math.min(16, Math.max(data.length, data[0].length) + 1);
        tileSheet = Bitmap.createScaledBitmap(sourceBitmap, tileSize * 4, tileSize * 3, true);
        // Centres the board in the square view; for that example the offsets are (1080 - 980) / 2
        // = 50 and (1080 - 784) / 2 = 148.
        offsetX = (screenWidth - grid[0].length * tileSize) * 0.5f;
        offsetY = (screenWidth - grid.length * tileSize) * 0.5f;
        maxStep = step = 0;

        history.clear();
        // Snapshot 0 is the starting layout, so undo can always return to it.
        saveState();
        findPlayer();

        if (listener != null) {
            listener.onStateChanged();
        }
        invalidate();
    }

    public final void setListener(GameListener gameListener) {
        listener = gameListener;
    }

    public final void redo() {
        int[][] state;
        // Bounded by maxStep, so snapshots left above the current branch are never restored.
        if (maxStep > step && (state = history.get(++step)) != null) {
            for (int i = 0; i < state.length; i++) {
                System.arraycopy(state[i], 0, grid[i], 0, state[i].length);
            }
            findPlayer();
            if (listener != null) {
                listener.onStateChanged();
            }
            invalidate();
        }
    }

    /**
     * Moves the player one cell, pushing a box if one is in the way. Values other than the four
     * directions are ignored, and only a push becomes a step.
     */
    public final void move(int direction) {
        int boxRow, boxCol, playerRow, playerCol;
        playerRow = playerState[0];
        playerCol = playerState[1];
        boxRow = playerState[0];
        boxCol = playerState[1];
        // The facing is set before any check, so even a blocked move turns the sprite.
        playerState[2] = direction;

        switch (direction) {
            // The player target is one cell away, and the box target is two cells away in the same
            // direction.
            case UP:    playerRow -= 1; boxRow -= 2; break;
            case DOWN:  playerRow += 1; boxRow += 2; break;
            case LEFT:  playerCol -= 1; boxCol -= 2; break;
            case RIGHT: playerCol += 1; boxCol += 2; break;
            default: return;
        }

        boolean push = false;
        // A target without the FLOOR bit (a wall) stops the move before the listener is told.
        if ((grid[playerRow][playerCol] & FLOOR) != FLOOR) {
            return;
        }
        if (listener != null) {
            // onMove fires before the box check, so it is also heard for a push that turns out
            // blocked.
            listener.onMove();
        }

        if ((grid[playerRow][playerCol] & BOX) == BOX) {
            // A box may go onto floor or storage, but not into a wall, an invalid cell or another
            // box.
            if (grid[boxRow][boxCol] == INVALID || grid[boxRow][boxCol] == WALL ||
                (grid[boxRow][boxCol] & BOX) == BOX) {
                return;
            }
            grid[boxRow][boxCol] |= BOX;
            grid[playerRow][playerCol] &= ~BOX;
            push = true;
        }
        // Clears only the player bit, keeping the old cell's floor and storage bits.
        grid[playerState[0]][playerState[1]] &= ~PLAYER;
        grid[playerRow][playerCol] |= PLAYER;
        playerState[0] = playerRow;
        playerState[1] = playerCol;
        invalidate();

        // Walks are not saved, so undo after walking returns the player to where the last push
        // left it.
        if (!push) {
            return;
        }

        // Setting maxStep to the new step discards any redo beyond it.
        maxStep = ++step;
        saveState();

        // Without a listener, the solved and deadlock checks are skipped.
        if (listener == null) {
            return;
        }
        listener.onStateChanged();

        // is solved?

        boolean solved = true;
        // Solved means no cell has STORAGE without BOX; the break leaves only the inner loop, but
        // solved stays false.
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] > 0 && (grid[i][j] & STORAGE) == STORAGE
                    && (grid[i][j] & BOX) != BOX) {
                    solved = false;
                    break;
                }
            }
        }
        if (solved) {
            listener.onSolved();
            return;
        }

        // is deadlock?

        for (int i = 1; i < grid.length - 1; i++) {
            for (int j = 1; j < grid[i].length - 1; j++) {
                // box standing on a cell that is not storage
                if (grid[i][j] == (FLOOR | BOX)) {
                    // A wall above or below together with a wall left or right makes a corner.
                    if ((grid[i - 1][j] == WALL && (grid[i][j - 1] == WALL || grid[i][j + 1] == WALL)) ||
                        (grid[i + 1][j] == WALL && (grid[i][j - 1] == WALL || grid[i][j + 1] == WALL))) {
                        listener.onDeadlock();
                        return;
                    }
                    // A box in the second or second-to-last row is treated as held to that edge.
                    // It is stuck if either side is a wall or box, or if no storage lies along the
                    // row.
                    if (i == 1 || i == grid.length - 2) {
                        if (grid[i][j - 1] == WALL || grid[i][j + 1] == WALL ||
                            (grid[i][j - 1] & BOX) == BOX || (grid[i][j + 1] & BOX) == BOX) {
                            listener.onDeadlock();
                            return;
                        }
                        int count = 0;
                        // Scans left, then right, from the box until a wall; for wall, floor, box,
                        // floor, storage, wall, the right scan finds storage and count becomes 1.
                        for (int n = j; n > 0 && grid[i][n] != WALL; n--) {
                            if ((grid[i][n] & STORAGE) == STORAGE) {
                                count = 1;
                                break;
                            }
                        }
                        for (int n = j; n < grid[i].length - 1 && grid[i][n] != WALL; n++) {
                            if ((grid[i][n] & STORAGE) == STORAGE) {
                                count++;
                                break;
                            }
                        }
                        if (count == 0) {
                            listener.onDeadlock();
                            return;
                        }
                    } else if (j == 1 || j == grid[i].length - 2) {
                        if (grid[i - 1][j] == WALL || grid[i + 1][j] == WALL ||
                            (grid[i - 1][j] & BOX) == BOX || (grid[i + 1][j] & BOX) == BOX) {
                            listener.onDeadlock();
                            return;
                        }
                        int count = 0;
                        for (int m = i; m > 0 && grid[m][j] != WALL; m--) {
                            if ((grid[m][j] & STORAGE) == STORAGE) {
                                count = 1;
                                break;
                            }
                        }
                        for (int m = i; m < grid.length - 1 && grid[m][j] != WALL; m++) {
                            if ((grid[m][j] & STORAGE) == STORAGE) {
                                count++;
                                break;
                            }
                        }
                        if (count == 0) {
                            listener.onDeadlock();
                            return;
                        }
                    }
                }
            }
        }
    }

    public final boolean canUndo() { return step > 0; }

    public final boolean canRedo() { return maxStep > step; }

    /**
     * Counts pushes, not walked cells.
     */
    public final int getStepCount() { return step; }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets onTouchEvent consume ACTION_DOWN, so the detector sees the rest of
        // the gesture and can report flings.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.translate(offsetX, offsetY);
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                int cell = grid[i][j];
                dstRect.set(j * tileSize, i * tileSize, (j + 1) * tileSize, (i + 1) * tileSize);
                if (cell == INVALID) {
                    continue;
                }
                if (cell == WALL) {
                    srcRect.set(0, 0, tileSize, tileSize);
                    canvas.drawBitmap(tileSheet, srcRect, dstRect, null);
                    continue;
                }
                // The floor bit is dropped so the remaining bits can be compared directly; bare
                // floor becomes 0 and draws nothing.
                cell = cell & ~FLOOR;
                if ((cell & STORAGE) == STORAGE) {
                    cell = cell & ~STORAGE;
                    // A box on storage uses column 3 and skips the player. Empty storage draws
                    // column 1 and falls through, so a player standing on it is drawn on top.
                    if (cell == BOX) {
                        srcRect.set(tileSize * 3, 0, tileSize * 4, tileSize);
                        canvas.drawBitmap(tileSheet, srcRect, dstRect, null);
                        continue;
                    }
                    srcRect.set(tileSize, 0, tileSize * 2, tileSize);
                    canvas.drawBitmap(tileSheet, srcRect, dstRect, null);
                } else if ((cell & BOX) == BOX) {
                    srcRect.set(tileSize * 2, 0, tileSize * 3, tileSize);
                    canvas.drawBitmap(tileSheet, srcRect, dstRect, null);
                    continue;
                }
                if ((cell & PLAYER) == PLAYER) {
                    // The column comes from the facing direction, and row 1 or 2 from the
                    // animation frame.
                    srcRect.set(
                        tileSize * playerState[2],
                        tileSize * (playerState[3] + 1),
                        tileSize * (playerState[2] + 1),
                        tileSize * (playerState[3] + 2)
                    );
                    canvas.drawBitmap(tileSheet, srcRect, dstRect, null);
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float diffX = e2.getRawX() - e1.getRawX();
        float diffY = e2.getRawY() - e1.getRawY();
        // Larger vertical travel picks UP or DOWN, and a tie goes horizontal; dx = 30 with dy =
        // -80 moves UP.
        if (Math.abs(diffX) < Math.abs(diffY)) {
            move(diffY < 0 ? UP : DOWN);
        } else {
            move(diffX < 0 ? LEFT : RIGHT);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square the width of the display, matching the tile and offset maths in
        // loadLevel.
        setMeasuredDimension(screenWidth, screenWidth);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Starts the frame loop when shown and removes it when hidden, so it stops reposting while
        // unseen.
        if (visibility == VISIBLE) {
            post(this);            
        } else {
            removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        // Flips the frame between 0 and 1 and reposts itself, so the sprite alternates every 200
        // ms.
        playerState[3] = playerState[3] ^ 1;
        invalidate();
        postDelayed(this, 200);
    }
}
