/*
 * Draws and runs a match-three board where the player drags a tile one cell to swap it with its
 * neighbour. A swap sets off a chain. swapTiles moves the boxes, and settleColumn starts falls
 * counted in pendingFalls. checkMatches and mergeRun mark runs of three or more. onDraw removes
 * marked boxes after DURATION ms and lets the rest fall. recordTurn then stores a snapshot and
 * checks for a cleared board. Touch input is ignored while falls are pending or tiles are
 * vanishing. Hints walk through the level's HintMove list, and results reach the hosting activity
 * through GameViewCallbacks.
 */
package com.dalrelia.movepuzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrelia.movepuzzle.model.Box;
import com.dalrelia.movepuzzle.model.BoxArray;
import com.dalrelia.movepuzzle.model.HintMove;
import com.dalrelia.movepuzzle.model.History;
import com.dalrelia.movepuzzle.model.Level;
import com.dalrelia.movepuzzle.model.Sprite;

import java.util.Random;

/**
 * Board of 7 columns (x) by 8 rows (y), stored as grid[x][y]. Every recorded turn is a full
 * snapshot, and entry 0 is always the level's starting layout.
 */
public class GameView extends View {
    private static final int COLUMNS = 7;
    private static final int SCORE_COLOR = Color.rgb(158, 130, 77);
    private static final int OVER_GOAL_COLOR = Color.RED;
    /**
     * Milliseconds a matched run spends in its vanishing animation before onDraw removes it.
     */
    private static final int DURATION = 600;
    /**
     * Number of drawable levels the vanish animation steps through. setAnimLevel keeps the level
     * within 0..10.
     */
    private static final int ANIM_LEVEL_STEP = 11;

    private final String overMessage;
    private final String scorePrefix;
    /**
     * Drawn for boxes whose finish() was called, that is, vanishing tiles. They are chosen through
     * the kind mapping in onDraw, not indexed directly by kind.
     */
    private final Drawable[] tileDrawables = new Drawable[7];
    private Box selectedTile = null;
    private boolean animating = false;
    private long animStart = 0L;
    private int offsetX;
    private int offsetY;
    private int cellSize;
    private int touchCol;
    private int touchRow;
    private float touchX;
    private float touchY;
    /**
     * Solution moves of the current level. hintLimit is how many of them to guide through,
     * hintIndex is the next one expected, and hintActive shows the marker.
     */
    private HintMove[] hintMoves;
    private boolean hintActive;
    private int hintIndex;
    private int hintLimit;
    private final Sprite hintAnimator;
    private TextView levelLabel = null;
    Button nextLevelButton = null;
    /**
     * Falls started by settleColumn and not yet finished. While this is above zero, touches are
     * ignored, swapTiles skips checkMatches and onDraw keeps redrawing.
     */
    int pendingFalls = 0;
    private Box hoverTile = null;
    /**
     * Fixed 7 by 8 board, with y growing downward and null meaning an empty cell.
     */
    private final Box[][] grid;
    /**
     * Drawn for live tiles and indexed directly by kind, so kinds must lie in 0..6.
     */
    private final Drawable[] dimmedDrawables = new Drawable[7];
    private int tileCount = 0;
    private int levelIndex;
    private Button restartButton = null;
    private Button retryButton = null;
    /**
     * Board snapshots. Undo pops the last one, and a restore sets moveCount to the snapshot count
     * minus one.
     */
    private final History turns = new History();
    private int targetScore;
    private TextView scoreLabel = null;
    private int moveCount = 0;

    public GameView(final Context context) {
        this(context, null);
    }

    public GameView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        dimmedDrawables[0] = getResources().getDrawable(R.drawable.olustuktaslar_148);
        dimmedDrawables[1] = getResources().getDrawable(R.drawable.olustuktaslar_151);
        dimmedDrawables[2] = getResources().getDrawable(R.drawable.olustuktaslar_152);
        dimmedDrawables[3] = getResources().getDrawable(R.drawable.olustuktaslar_149);
        dimmedDrawables[4] = getResources().getDrawable(R.drawable.olustuktaslar_153);
        dimmedDrawables[5] = getResources().getDrawable(R.drawable.olustuktaslar_155);
        dimmedDrawables[6] = getResources().getDrawable(R.drawable.olustuktaslar_146);

        tileDrawables[0] = getResources().getDrawable(R.drawable.kertikler_i);
        tileDrawables[1] = getResources().getDrawable(R.drawable.kertikler_l);
        tileDrawables[2] = getResources().getDrawable(R.drawable.kertikler_z);
        tileDrawables[3] = getResources().getDrawable(R.drawable.kertikler_playbutton);
        tileDrawables[4] = getResources().getDrawable(R.drawable.kertikler_kareler);
        tileDrawables[5] = getResources().getDrawable(R.drawable.kertikler_cheque);
        tileDrawables[6] = getResources().getDrawable(R.drawable.kertikler_plus);

        // Marker that points at the next hint move. Its bounds and offset are set in
        // onSizeChanged.
        hintAnimator = new Sprite(getResources().getDrawable(R.drawable.dropbox));

        grid = new Box[COLUMNS][8];

        for (int i = 0; i < COLUMNS; i++) {
            for (int k = 0; k < 8; k++) {
                grid[i][k] = null;
            }
        }

        scorePrefix = getResources().getString(R.string.score_text);
        overMessage = getResources().getString(R.string.msg_game_over);
    }

    // Marks a run of three or more equal tiles starting at (startX, startY) and returns how many cells to skip.
    private int mergeRun(final int startX, final int startY, final int dx, final int dy) {
        // Counts equal kinds moving away from the start until an edge, a gap or a different kind,
        // and len includes the start. For example, kinds A A A B from x=2 horizontally give len 3,
        // mark x=2..4 and return 2, so checkMatches resumes at x=5 after its own i++.
        int x = startX + dx;
        int y = startY + dy;
        int len = 1;
        while (true) {
            if (!inBoundsX(x)) {
                break;
            }
            if (!inBoundsY(y)) {
                break;
            }
            if (grid[x][y] == null) {
                break;
            }
            if (grid[x][y].kind != grid[startX][startY].kind) {
                break;
            }
            len++;
            x += dx;
            y += dy;
        }

        if (len >= 3) {
            x = startX;
            y = startY;
            for (int step = 0; step < len; step++) {
                if (listener != null) {
                    listener.playDisappear();
                }
                // Setting animating makes onDraw start the vanish timer and later drop every
                // finished box.
                animating = true;
                grid[x][y].finish();
                invalidate();
                x += dx;
                y += dy;
            }

            return len - 1;
        }

        return 0;
    }

    // Lets a tile that has empty cells below it fall to the lowest free cell of its column.
    private void settleColumn(final int offsetX, int offsetY) {
        if (!inBoundsX(offsetX)) {
            return;
        }
        if (!inBoundsY(offsetY)) {
            return;
        }
        // Scanning starts no higher than row 1, because the tile that may fall sits one row above
        // the scanned cell.
        while ((offsetY - 1) < 0) {
            offsetY++;
        }

        // Skips down past empty cells, so that the cell above offsetY holds a tile.
        while (inBoundsY(offsetY - 1) && grid[offsetX][offsetY - 1] == null) {
            offsetY++;
        }

        // If the cell under that tile is empty, the tile moves to the lowest empty cell of the
        // gap. For example, a tile at row 2 with rows 3 to 5 empty and row 6 filled moves to row
        // 5. It is drawn offset by (2-5)*cellSize, three cells up, and animates down.
        if (inBoundsY(offsetY) && grid[offsetX][offsetY] == null) {
            final int startY = offsetY - 1;

            while (inBoundsY(offsetY + 1) && grid[offsetX][offsetY + 1] == null) {
                offsetY++;
            }

            // Counted before swapTiles, so the nested swap does not run checkMatches while this
            // fall is pending.
            pendingFalls++;

            // swapTiles re-enters settleColumn for the emptied startY, so tiles stacked above fall
            // too, each adding to pendingFalls.
            swapTiles(offsetX, startY, offsetX, offsetY);

            grid[offsetX][offsetY].setOffset(0, (startY - offsetY) * cellSize);
            grid[offsetX][offsetY].startMove(finishListener);
        }
    }

    /**
     * Rebuilds the board from a snapshot with fresh boxes, because snapshots store only position
     * and kind. Each box gets a random value 0..359 and a factor 0.70..1.09, and onDraw uses the
     * box's angle and scale when it vanishes. It also drops any running animation, pending falls
     * and drag state.
     */
    private void loadTurn(final BoxArray turn) {
        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < 8; y++) {
                grid[x][y] = null;
            }
        }

        tileCount = turn.boxes.length;
        final Random rand = new Random();

        for (int i = 0; i < tileCount; i++) {
            final int x = turn.boxes[i].x;
            final int y = turn.boxes[i].y;
            final int kind = turn.boxes[i].kind;

            grid[x][y] = new Box(x, y, kind, rand.nextInt(360), (70 + rand.nextInt(40)) / 100f);
        }

        animating = false;
        animStart = 0;
        pendingFalls = 0;

        selectedTile = null;
        hoverTile = null;

        invalidate();
    }

    /**
     * Exchanges two cells, either of which may be empty, and updates each moved box's position and
     * resets it. Both columns then settle. checkMatches runs right away only when no fall was
     * started; otherwise it waits for the falls. Out-of-range coordinates throw.
     */
    private void swapTiles(final int x1, final int y1, final int x2, final int y2) {
        if (inBoundsX(x1) && inBoundsY(y1) && inBoundsX(x2) && inBoundsY(y2)) {
            final Box temp = grid[x1][y1];
            grid[x1][y1] = grid[x2][y2];
            grid[x2][y2] = temp;

            if (grid[x1][y1] != null) {
                grid[x1][y1].setPosition(x1, y1);
                grid[x1][y1].reset();
            }

            if (temp != null) {
                temp.setPosition(x2, y2);
                temp.reset();
            }

            settleColumn(x1, y1);
            settleColumn(x2, y2);

            if (pendingFalls == 0) {
                checkMatches();
            }
        } else {
            throw new RuntimeException("invalid x or y value");
        }
    }

    private static boolean inBoundsX(final int i) {
        return i >= 0 && i < COLUMNS;
    }

    private static boolean inBoundsY(final int i) {
        return i >= 0 && i < 8;
    }

    /**
     * Scans rows, then columns. A cell can belong to a horizontal and a vertical run and is marked
     * by both. Start positions stop two short of the edge because a run needs three cells. If no
     * run was marked, the settled board is recorded now; otherwise onDraw records it after
     * removal.
     */
    final void checkMatches() {
        int count;

        for (int k = 0; k < 8; k++) {
            for (int i = 0; i < COLUMNS - 2; i++) {
                if (grid[i][k] != null) {
                    count = mergeRun(i, k, 1, 0);
                    i += count;
                }
            }
        }

        for (int i = 0; i < COLUMNS; i++) {
            for (int k = 0; k < 8 - 2; k++) {
                if (grid[i][k] != null) {
                    count = mergeRun(i, k, 0, 1);
                    k += count;
                }
            }
        }

        if (!animating) {
            recordTurn();
        }
    }

    /**
     * Sets every vanish drawable to one level. onDraw passes elapsed*11/600, which runs 0..10 over
     * the animation, and the modulo keeps an overshoot within 0..10.
     */
    private void setAnimLevel(final int elapsed) {
        final int animLevel = elapsed % ANIM_LEVEL_STEP;
        for (int i = 0; i < tileDrawables.length; i++) {
            tileDrawables[i].setLevel(animLevel);
        }
    }

    private void recordTurn() {
        // The array is sized by tileCount, so tileCount must equal the number of non-null cells,
        // which are copied column by column.
        final BoxArray turn = new BoxArray(tileCount);

        int index = 0;

        for (int i = 0; i < COLUMNS; i++) {
            for (int k = 0; k < 8; k++) {
                if (grid[i][k] != null) {
                    turn.boxes[index] = new Box(i, k, grid[i][k].kind);
                    index++;
                }
            }
        }

        turns.entries.add(turn);

        // The board is empty. Past the target only retryButton appears. Otherwise the score is
        // saved through completeLevel.
        if (tileCount == 0) {
            // Moves used equal the snapshots minus the initial one. For example, goal 4 with 5
            // snapshots gives turnCount 4, which is not over the target, so the level completes
            // with score 4.
            final int turnCount = turns.entries.size() - 1;

            if (turnCount > targetScore) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                nextLevelButton.setVisibility(View.VISIBLE);
                listener.completeLevel(turnCount);
            }

            clearHint();
        } else {
            // On a board still in play, a hint in progress puts the marker on the next expected
            // move. onTouchEvent advanced hintIndex when the player followed the previous one.
            if (hintIndex < hintLimit) {
                hintActive = true;
                final HintMove hm = hintMoves[hintIndex];

                hintAnimator.setPosition(hm.x, hm.y, hm.rotated ? 90 : 0);
                invalidate();
            } else {
                clearHint();
            }
        }
    }

    private void updateScore() {
        scoreLabel.setText(scorePrefix + " " + moveCount + " / " + targetScore);

        // Over the target the label turns red and shows the over message. retryButton appears when
        // exactly 3 moves over, e.g. target 5, moves 8.
        if (moveCount <= targetScore) {
            scoreLabel.setTextColor(SCORE_COLOR);
        } else {
            scoreLabel.setTextColor(OVER_GOAL_COLOR);
            scoreLabel.setText(overMessage);

            if (moveCount - targetScore == 3) {
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Setting hintLimit to 0 also keeps recordTurn from bringing the marker back.
     */
    private void clearHint() {
        hintLimit = 0;
        hintIndex = 0;
        hintActive = false;
    }

    public final int getTileCount() {
        return tileCount;
    }

    public final void showHint(final int steps) {
        // steps must be 1..hintMoves.length, otherwise this throws. The level restarts first
        // because hint moves apply to the starting layout.
        if (steps > 0 && steps <= hintMoves.length) {
            restartLevel();

            // recordTurn stops showing the marker once hintIndex reaches this limit.
            hintLimit = steps;
            hintIndex = 0;
            hintActive = true;

            final HintMove hm = hintMoves[hintIndex];

            hintAnimator.setPosition(hm.x, hm.y, hm.rotated ? 90 : 0);
            invalidate();
        } else {
            throw new RuntimeException("invalid steps: " + steps + ", hintMoves.length: "
                    + hintMoves.length);
        }
    }

    /**
     * Looks up the activity's labels and buttons, which loadLevel, restartLevel, undo and scoring
     * all use. Both result buttons start hidden.
     */
    public final void bindViews(final Activity activity) {
        levelLabel = (TextView) activity.findViewById(R.id.level_label);
        scoreLabel = (TextView) activity.findViewById(R.id.score_label);
        nextLevelButton = (Button) activity.findViewById(R.id.undo_button);
        restartButton = (Button) activity.findViewById(R.id.restart_button);
        retryButton = (Button) activity.findViewById(R.id.next_button);

        nextLevelButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        retryButton.setOnClickListener(new ResetClickListener(this));
        restartButton.setOnClickListener(new RestartClickListener(this));
        nextLevelButton.setOnClickListener(new NextLevelClickListener(this));
    }

    public final void setCallbacks(final GameViewCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Resets the history to the level's starting layout, sets the goal and hint moves, shows the
     * 1-based level label, zeroes the move count and hides both result buttons before building the
     * board. A helpImage other than -1 opens a dialog whose id is that image resource.
     */
    public final void loadLevel(final Level level, final int levelIndex) {
        turns.entries.clear();

        final BoxArray turn = new BoxArray(level.boxes);
        turns.entries.add(turn);

        final StringBuilder sb;

        targetScore = level.goal;
        hintMoves = level.moves;

        this.levelIndex = levelIndex;

        sb = new StringBuilder();

        sb.append("Level ").append(this.levelIndex + 1);

        levelLabel.setText(sb.toString());

        moveCount = 0;
        updateScore();

        nextLevelButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        loadTurn(turn);

        if (level.helpImage != -1) {
            listener.showDialogById(level.helpImage);
        }
    }

    /**
     * Keeps only snapshot 0, so the board returns to its starting layout with the move count at 0.
     * Hint fields are untouched, and showHint sets them after calling this.
     */
    public final void restartLevel() {
        nextLevelButton.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);

        final BoxArray turn = turns.entries.get(0);
        turns.entries.clear();
        turns.entries.add(turn);
        moveCount = 0;
        updateScore();
        loadTurn(turn);
    }

    /**
     * Drops the newest snapshot and shows the previous one, one move back. It returns false at the
     * starting layout so the activity can leave instead.
     */
    public final boolean undo() {
        final boolean result;

        if (turns.entries.size() > 1) {
            nextLevelButton.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);

            turns.entries.remove(turns.entries.size() - 1);
            moveCount--;
            updateScore();
            loadTurn(turns.entries.get(turns.entries.size() - 1));
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int dropStep;
        int offset;
        final long currentTimeMillis = System.currentTimeMillis();

        if (animating) {
            // The vanish timer starts on the first frame after a run is marked, so DURATION is
            // measured from drawing, not from the match.
            if (animStart == 0) {
                animStart = currentTimeMillis;
            }

            if (currentTimeMillis >= animStart + DURATION) {
                animating = false;
                animStart = 0;

                // Marked boxes are removed and tileCount is reduced. If tiles remain, every column
                // then settles from the bottom row up, so lower gaps close first.
                for (int x = 0; x < COLUMNS; x++) {
                    for (int y = 0; y < 8; y++) {
                        if (grid[x][y] != null && grid[x][y].isFinished()) {
                            grid[x][y] = null;
                            tileCount--;
                        }
                    }
                }

                setAnimLevel(0);

                if (tileCount > 0) {
                    for (int x = 0; x < COLUMNS; x++) {
                        for (int y = 8 - 1; y >= 0; y--) {
                            settleColumn(x, y);
                        }
                    }
                }

                // With no falls started, the board is final and is recorded now. Otherwise
                // recording waits for the falls.
                if (pendingFalls == 0) {
                    recordTurn();
                }
            }
        }

        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < 8; y++) {
                if (grid[x][y] != null) {
                    grid[x][y].advance(currentTimeMillis);

                    canvas.save();
                    canvas.translate(
                            cellSize * x + offsetX + grid[x][y].getOffsetX(),
                            cellSize * y + offsetY + grid[x][y].getOffsetY());

                    final int kind = grid[x][y].kind;

                    // Live tiles use dimmedDrawables by kind. Finished tiles are rotated and
                    // scaled about the cell centre and drawn from tileDrawables.
                    if (!grid[x][y].isFinished()) {
                        dimmedDrawables[kind].draw(canvas);
                    } else {
                        canvas.rotate(grid[x][y].getAngle(), cellSize / 2, cellSize / 2);
                        canvas.scale(
                                grid[x][y].getScale(),
                                grid[x][y].getScale(), cellSize / 2, cellSize / 2);

                        Drawable transform = null;
                        // Kinds 0..2 map to the same index, while kinds 3, 4, 5 and 6 map to
                        // tileDrawables 6, 3, 4 and 5.
                        switch (kind) {
                            case 0:
                                transform = tileDrawables[0];
                                break;
                            case 1:
                                transform = tileDrawables[1];
                                break;
                            case 2:
                                transform = tileDrawables[2];
                                break;
                            case 3:
                                transform = tileDrawables[6];
                                break;
                            case 4:
                                transform = tileDrawables[3];
                                break;
                            case 5:
                                transform = tileDrawables[4];
                                break;
                            case 6:
                                transform = tileDrawables[5];
                                break;
                        }

                        transform.draw(canvas);
                    }

                    canvas.restore();
                }
            }
        }

        // During a vanish, all vanish drawables show the frame for the elapsed time. The hint
        // marker is drawn only when no vanish runs.
        if (animating) {
            setAnimLevel((int) (currentTimeMillis - animStart) * ANIM_LEVEL_STEP / DURATION);
        } else if (hintActive) {
            canvas.save();
            dropStep = cellSize * hintAnimator.getX() + offsetX;
            offset = hintAnimator.getOffsetX();

            canvas.translate(dropStep + offset, cellSize * hintAnimator.getY()
                    + offsetY + hintAnimator.getOffsetY());
            // A negative angle turns the marker counter-clockwise, so a rotated hint points from
            // the hinted cell up toward row hm.y-1, the target onTouchEvent expects.
            canvas.rotate(-hintAnimator.getDegree(), 0, cellSize / 4);
            hintAnimator.getDrawable().draw(canvas);
            canvas.restore();
        }

        // Keeps frames coming while falls or vanishing run. Otherwise drawing stops until
        // something invalidates again.
        if (pendingFalls > 0 || animating) {
            invalidate();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable p) {
        final Parcelable instanceState;
        if (!(p instanceof Bundle)) {
            Log.e(this.getClass().getName(), "Restoring from a non-Bundle");
            super.onRestoreInstanceState(p);
        } else {
            final Bundle params = (Bundle) p;
            instanceState = params.getParcelable("super_state");
            // The turn history is restored, under the key written by onSaveInstanceState, and the
            // board and move count are rebuilt from its last snapshot.
            turns.entries = params.getParcelableArrayList("game_turns");
            // For example, 4 restored snapshots give moveCount 3, and the board shows entry 3.
            moveCount = turns.entries.size() - 1;
            updateScore();
            loadTurn(turns.entries.get(moveCount));
            super.onRestoreInstanceState(instanceState);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the turn list in one Bundle, under the keys
        // onRestoreInstanceState reads.
        final Parcelable instanceState = super.onSaveInstanceState();
        final Bundle params = new Bundle();
        params.putParcelableArrayList("game_turns", turns.entries);
        params.putParcelable("super_state", instanceState);
        return params;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The board uses the top 664/800 of the height, and cells are square at the smaller of
        // width/7 and that height/8. For example, 700x1000 gives height 830 and sizes 99 and 103,
        // so cellSize is 99, offsetX is (699-693)/2=3 and offsetY is 830-792=38.
        final int height = (h * 664) / 800;
        final int cellWidth = (w - 1) / COLUMNS;
        final int cellHeight = height / 8;
        cellSize = cellWidth > cellHeight ? cellHeight : cellWidth;
        offsetX = (w - 1 - (cellSize * COLUMNS)) / 2;
        offsetY = height - (cellSize * 8);


        for (int i = 0; i < dimmedDrawables.length; i++) {
            dimmedDrawables[i].setBounds(0, 0, cellSize, cellSize);
        }

        for (int i = 0; i < tileDrawables.length; i++) {
            tileDrawables[i].setBounds(0, 0, cellSize, cellSize);
        }

        // The hint marker is one cell long and half a cell thick, starting half a cell into its
        // cell, so it spans from the hinted cell to its neighbour.
        hintAnimator.getDrawable().setBounds(0, 0, cellSize, cellSize / 2);
        hintAnimator.setOffset(cellSize / 2, cellSize / 4);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean done = false;

        // Input only counts while the board is still. Otherwise the event goes to the View
        // superclass.
        if (pendingFalls == 0 && !animating) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX();
                    touchY = event.getY();
                    // Converts the touch point to the cell under it, using the same offsets onDraw
                    // uses.
                    touchCol = (int) ((touchX - offsetX) / cellSize);
                    touchRow = (int) ((touchY - offsetY) / cellSize);

                    if (inBoundsX(touchCol) && inBoundsY(touchRow)) {
                        selectedTile = grid[touchCol][touchRow];
                    }

                    if (selectedTile == null) {
                        return done;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int targetCol = 0;
                    int targetRow = 0;

                    float slideX = 0;
                    float slideY = 0;

                    if (selectedTile == null) {
                        return done;
                    }

                    final float dx = event.getX() - touchX;
                    final float dy = event.getY() - touchY;

                    // The dominant axis picks the neighbour. For example, dx 30 and dy -10 target
                    // the cell to the right.
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        if (dx > 0) {
                            targetCol = touchCol + 1;
                            targetRow = touchRow;
                            slideX = dx;
                        } else if (dx < 0) {
                            targetCol = touchCol - 1;
                            targetRow = touchRow;
                            slideX = dx;
                        }
                    } else if (Math.abs(dx) < Math.abs(dy)) {
                        if (dy > 0) {
                            targetCol = touchCol;
                            targetRow = touchRow + 1;
                            slideY = dy;
                        } else if (dy < 0) {
                            targetCol = touchCol;
                            targetRow = touchRow - 1;
                            slideY = dy;
                        }
                    }

                    final Box newTile;

                    if (inBoundsX(targetCol) && inBoundsY(targetRow)) {
                        newTile = grid[targetCol][targetRow];
                    } else {
                        newTile = null;
                        slideX = 0;
                        slideY = 0;
                    }

                    if (newTile != hoverTile) {
                        if (hoverTile != null) {
                            hoverTile.reset();
                        }

                        hoverTile = newTile;
                    }

                    // A swap commits once the drag exceeds a tenth of the board width, which is
                    // 0.7 of a cell. With cellSize 100, a 71 px drag swaps.
                    if (Math.abs(slideX) * 10 > cellSize * COLUMNS
                            || Math.abs(slideY) * 10 > cellSize * COLUMNS) {
                        // While a hint runs, the move is checked against the expected hint move.
                        // Dragging either of its two cells onto the other advances hintIndex, and
                        // any other move ends the hint.
                        if (hintActive) {
                            hintActive = false;

                            final int x1 = selectedTile.x;
                            final int y1 = selectedTile.y;

                            if (!inBoundsX(x1) || !inBoundsY(y1) || !inBoundsX(targetCol)
                                    || !inBoundsY(targetRow)) {
                                throw new RuntimeException("invalid x or y value");
                            }

                            final HintMove hm = hintMoves[hintIndex];

                            int destCol = 0;
                            int destRow = 0;
                            // Only 0 or 90 arise here, so 0 targets the cell to the right and 90
                            // the cell above.
                            final int degree = hm == null || !hm.rotated ? 0 : 90;

                            switch (degree) {
                                case 0:
                                    destCol = hm.x + 1;
                                    destRow = hm.y;
                                    break;
                                case 90:
                                    destCol = hm.x;
                                    destRow = hm.y - 1;
                                    break;
                                case 180:
                                    destCol = hm.x - 1;
                                    destRow = hm.y;
                                    break;
                                case 270:
                                    destCol = hm.x;
                                    destRow = hm.y + 1;
                                    break;
                            }

                            boolean cond1;
                            boolean cond2;

                            if (!inBoundsX(hm.x) || !inBoundsY(hm.y) || !inBoundsX(
                                    destCol) || !inBoundsY(destRow)) {
                                throw(new RuntimeException("invalid x or y value"));
                            }

                            cond1 = hm.x == x1 && hm.y == y1 && destCol == targetCol
                                    && destRow == targetRow;

                            cond2 = destCol == x1 && destRow == y1 && hm.x == targetCol
                                    && hm.y == targetRow;

                            if (cond1 || cond2) {
                                hintIndex++;
                            } else {
                                clearHint();
                            }
                        }

                        listener.playMove();
                        // The move is counted before the swap, so a swap into an empty cell or one
                        // with no match still costs a move.
                        moveCount++;
                        updateScore();
                        swapTiles(selectedTile.x, selectedTile.y, targetCol, targetRow);
                        selectedTile = null;
                    } else {
                        // Below the threshold both tiles follow the finger in opposite directions
                        // as a preview.
                        selectedTile.setOffset((int) slideX, (int) slideY);
                        if (hoverTile != null) {
                            hoverTile.setOffset(-(int) slideX, -(int) slideY);
                        }
                    }

                    invalidate();
                    break;

                default:
                    // Release or cancel returns both tiles to their cells without making a move.
                    if (selectedTile != null) {
                        selectedTile.reset();

                        if (hoverTile != null) {
                            hoverTile.reset();
                        }

                        hoverTile = null;
                        selectedTile = null;
                        invalidate();
                    }
            }
            done = true;
        } else {
            done = super.onTouchEvent(event);
        }

        return done;
    }

    /**
     * Passed to each falling box through startMove.
     */
    private final Box.OnFinishListener finishListener = new FallFinishListener(this);
    /**
     * Set through setCallbacks. Scoring, moves and help dialogs call it without a null check.
     */
    GameViewCallbacks listener;

    /**
     * Relays view events to the hosting activity and reads and changes the activity's
     * package-visible level state directly.
     */
    public static class GameViewCallbacks {
        final GameActivity activity;

        GameViewCallbacks(GameActivity activity) {
            this.activity = activity;
        }

        public void nextLevel() {
            // Advances only when a later level exists; on the last level it stays put. When the
            // clock's milliseconds are even, the background is replaced as well.
            if (activity.levelIndex < activity.levels.length - 1) {
                activity.levelIndex++;
                activity.loadLevel(activity.scenarioIndex, activity.levelIndex);
            }

            if (System.currentTimeMillis() % 2 == 0) {
                final View contentView = activity.findViewById(R.id.panel_cap);

                final Drawable d = MyApp.randomBackground(activity);

                contentView.setBackgroundDrawable(d);
            }
        }

        public void showDialogById(int id) {
            activity.showDialog(id);
        }

        public void playDisappear() {
            activity.app.playDisappear();
        }

        /**
         * Stores the score under the 1-based level number. Finishing the last level closes the
         * activity with its index as the result, and any other level unlocks the next.
         */
        public void completeLevel(int score) {
            final String key = activity.scenarioKeys[activity.scenarioIndex];
            activity.progressStore.setLevelScore(key, activity.levelIndex + 1, score);
            if (activity.levelIndex == activity.levels.length - 1) {
                activity.setResult(activity.levelIndex);
                activity.finish();
            } else {
                activity.progressStore.unlockNext(key, activity.levelIndex + 1);
            }
        }

        public void playClick() {
            activity.app.playClick();
        }

        public void playMove() {
            activity.app.playMove();
        }
    }
}
