/*
 * Plays GameActivity through Robolectric by sending touch drags to GameView, then checks labels,
 * buttons, stored scores, undo, restart, hints, music and state after recreation. open starts the
 * game through GameActivity.start from a bare activity and replays the captured intent. centre
 * repeats the board layout arithmetic to turn cells into screen points, and drag uses it, then
 * redraws until falls and vanishing finish. play and idleMove build on drag to make either a
 * solution move or a move that leaves the board as it was.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrelia.movepuzzle.model.Box;
import com.dalrelia.movepuzzle.model.HintMove;
import com.dalrelia.movepuzzle.model.History;
import com.dalrelia.movepuzzle.model.Level;
import com.dalrelia.movepuzzle.model.Sprite;
import com.dalrelia.movepuzzle.store.HintStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GameTest extends AppTestCase {

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameView view;

    private void open(int levelIndex) {
        final Activity levels = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is captured from the launching activity and fed to a fresh
        // GameActivity, so the game gets exactly the extras that start puts in.
        GameActivity.start(levels, 1, 0, levelIndex);
        final Intent intent = shadowOf(levels).getNextStartedActivityForResult().intent;
        // setup takes the activity through create, start and resume until it is visible, before
        // the test looks up the view.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        view = (GameView) game.findViewById(R.id.game);
    }

    private Level level() {
        return game.levels[game.levelIndex];
    }

    private String label(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** The centre of grid cell (x, y), as GameView.onSizeChanged lays the board out. */
    private float[] centre(int x, int y) {
        // The board fills the top 664/800 of the view's height, and a cell is the smaller of the
        // width over 7 columns and that height over 8 rows. For a 480 by 800 view: height 664,
        // cell min(479/7, 664/8) = min(68, 83) = 68.
        final int height = view.getHeight() * 664 / 800;
        final int cell = Math.min((view.getWidth() - 1) / 7, height / 8);
        // Columns are centred with integer division, and rows are packed against the bottom of the
        // board area. In the 480 by 800 example, cell (0, 0) is centred at (35, 154). The third
        // value returns the cell size for drag.
        return new float[] { (view.getWidth() - 1 - cell * 7) / 2 + x * cell + cell / 2f,
                height - cell * 8 + y * cell + cell / 2f, cell };
    }

    /** Drags the tile at (x, y) by (dx, dy) cells, then runs the falls and the vanishing to their end. */
    private void drag(int x, int y, int dx, int dy) throws InterruptedException {
        final float[] from = centre(x, y);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The pointer moves 0.8 of a cell toward the neighbour in direction (dx, dy); the UP event
        // is reported back at the starting point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, from[0] + dx * from[2] * 0.8f,
                from[1] + dy * from[2] * 0.8f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, from[0], from[1], 0));
        // The loop below advances the view by drawing it rather than by idling a looper, so this
        // off-screen bitmap of the view's size serves as its canvas.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Keeps drawing every 650 ms until no falls are pending and the private animating flag is
        // false; if either never clears, the test never returns.
        while (view.pendingFalls > 0 || (Boolean) ReflectionHelpers.getField(view, "animating")) {
            Thread.sleep(650);
            view.draw(canvas);
        }
    }

    /** Makes a level's solution move, dragging whichever of the two cells holds a tile. */
    private void play(HintMove move) throws InterruptedException {
        // The private grid is indexed [x][y].
        final Box[][] grid = ReflectionHelpers.getField(view, "grid");
        // A plain move pairs (x, y) with (x + 1, y), and a rotated one pairs it with (x, y - 1).
        final int dx = move.rotated ? 0 : 1;
        final int dy = move.rotated ? -1 : 0;
        if (grid[move.x][move.y] != null) {
            drag(move.x, move.y, dx, dy);
        } else {
            // When (x, y) is empty, the partner cell is dragged back the other way; for example, a
            // rotated move at an empty (2, 5) drags (2, 4) down one cell.
            drag(move.x + dx, move.y + dy, -dx, -dy);
        }
    }

    @Test
    public void everyLevelIsWonByItsMovesAndLeadsToTheNext() throws InterruptedException {
        open(0);
        // All levels are played in one activity: each win must lead on to the next level inside
        // the same screen.
        for (int i = 0; i < game.levels.length; i++) {
            assertEquals("Level " + (i + 1), label(R.id.level_label));
            for (HintMove move : level().moves) {
                play(move);
            }
            // A solved level leaves no tiles, and the stored score equals the level's goal.
            assertEquals(0, view.getTileCount());
            assertEquals(level().goal, game.progressStore.getLevelScore("all", i + 1));
            if (i < game.levels.length - 1) {
                // Winning level i + 1 unlocks level i + 2 in the "all" group.
                assertFalse(game.progressStore.isLocked("all", i + 2));
                assertTrue(shown(game, R.id.undo_button));
                assertFalse(shown(game, R.id.next_button));
                // Below the last level, undo is shown and next is not, and clicking undo must
                // bring up level i + 2 for the label check on the next pass.
                game.findViewById(R.id.undo_button).performClick();
            }
        }
        assertTrue(game.isFinishing());
        // After the last level the activity finishes with that level's index as its result code,
        // for example 19 when there are twenty levels.
        assertEquals(game.levels.length - 1, shadowOf(game).getResultCode());
    }

    /** A useless move: the top tile of a column goes up into the empty cell and falls back. */
    private void idleMove() throws InterruptedException {
        final Box[][] grid = ReflectionHelpers.getField(view, "grid");
        // Scans columns left to right and, within each, rows from 1 onward, so the cell above
        // always exists; the first tile found is dragged up one cell. If no tile lies below row 0,
        // nothing happens.
        for (int x = 0; x < 7; x++) {
            for (int y = 1; y < 8; y++) {
                if (grid[x][y] != null) {
                    drag(x, y, 0, -1);
                    return;
                }
            }
        }
    }

    @Test
    public void levelLoadsWithLabelsHelpAndBanner() {
        open(0);
        assertEquals("Level 1", label(R.id.level_label));
        // Level 1's goal is one move, shown as 0 / 1 before the first move.
        assertEquals(game.getString(R.string.score_text) + " 0 / 1", label(R.id.score_label));
        // The help dialog opens on its own when the level loads, showing help_1 for the first
        // level.
        final Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.help_1, shadowOf(((ImageView) help.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.btn_close).performClick();
        assertFalse(help.isShowing());
        // The banner container's first child must be an AdView.
        assertTrue(((ViewGroup) game.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void overTheGoalTurnsRedAndOffersRetryAtThreeOver() throws InterruptedException {
        open(0);
        // Two moves exceed level 1's goal of one, so the score label shows the game-over text in
        // red, but next stays hidden.
        idleMove();
        idleMove();
        assertEquals(game.getString(R.string.msg_game_over), label(R.id.score_label));
        assertEquals(Color.RED, ((TextView) game.findViewById(R.id.score_label)).getCurrentTextColor());
        assertFalse(shown(game, R.id.next_button));
        // The fourth move is three over the goal, and only then does next appear, as a retry.
        idleMove();
        idleMove();
        assertTrue(shown(game, R.id.next_button));

        // Pressing it restarts the same level with the count back at 0 / 1.
        game.findViewById(R.id.next_button).performClick();
        assertEquals(game.getString(R.string.score_text) + " 0 / 1", label(R.id.score_label));
        assertFalse(shown(game, R.id.next_button));

        // One idle move and then the solution move clear the board in two moves, which is over the
        // goal. Next is offered instead of undo, and level 1's stored score stays -1.
        idleMove();
        play(level().moves[0]);
        assertEquals(0, view.getTileCount());
        assertTrue(shown(game, R.id.next_button));
        assertFalse(shown(game, R.id.undo_button));
        assertEquals(-1, game.progressStore.getLevelScore("all", 1));
    }

    @Test
    public void restartAndBackUndoThenCloseWithTheLevel() throws InterruptedException {
        // Level index 4 shows as Level 5, and its goal is two moves.
        open(4);
        final int tiles = view.getTileCount();
        play(level().moves[0]);
        // Restart brings back zero moves and the starting tile count.
        game.findViewById(R.id.restart_button).performClick();
        assertEquals(game.getString(R.string.score_text) + " 0 / 2", label(R.id.score_label));
        assertEquals(tiles, view.getTileCount());

        play(level().moves[0]);
        idleMove();
        // Back undoes one move per press: two moves become one, then the starting board. Only the
        // third press finishes the activity, with the level index 4 as its result.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(game.getString(R.string.score_text) + " 1 / 2", label(R.id.score_label));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(tiles, view.getTileCount());
        assertFalse(game.isFinishing());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(game.isFinishing());
        assertEquals(4, shadowOf(game).getResultCode());
    }

    @Test
    public void hintWaitsHalfAnHourThenShowsArrowsThatSwipesFollowOrClear() throws InterruptedException {
        open(4);
        // With a fresh hint store, the hint button only shows a toast naming a 30-minute wait.
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(String.format(game.getString(R.string.msg_cannot_hint_now), 30), ShadowToast.getTextOfLatestToast());

        final HintStore hints = HintStore.getInstance(game);
        // Backdating the hint time by 31 minutes passes the 30-minute wait, and one earlier hint
        // is recorded for level 5.
        hints.setHintTime(System.currentTimeMillis() - 31 * 60 * 1000L);
        hints.incrementHintCount("all", 5);
        final int tiles = view.getTileCount();
        // Taking a hint after one move raises the count to 2, and the tile count returns to its
        // starting value.
        play(level().moves[0]);
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(2, hints.getHintCount("all", 5));
        assertEquals(tiles, view.getTileCount());
        // The arrow sprite is read from the private hintAnimator field and sits on the first
        // solution move's cell.
        final Sprite arrow = ReflectionHelpers.getField(view, "hintAnimator");
        assertEquals(level().moves[0].x, arrow.getX());
        assertEquals(level().moves[0].y, arrow.getY());

        // Following the arrow keeps the hint active and moves the arrow to the second step; any
        // other move clears it.
        play(level().moves[0]);
        assertTrue((Boolean) ReflectionHelpers.getField(view, "hintActive"));
        assertEquals(level().moves[1].x, arrow.getX());
        assertEquals(level().moves[1].y, arrow.getY());
        idleMove();
        assertFalse((Boolean) ReflectionHelpers.getField(view, "hintActive"));
    }

    @Test
    public void soundButtonSwitchesMusicAndScreensPauseIt() {
        // The menu is created and paused before the game opens; music(game.app) below needs
        // backgroundMusic to be set.
        Robolectric.buildActivity(MainMenuActivity.class).setup().pause();
        open(1);
        final MediaPlayer music = music(game.app);
        // Pausing the game activity pauses the music, and resuming starts it again.
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());

        final View sound = game.findViewById(R.id.sound_switch);
        // Turning sound off shows check_off and sets backgroundMusic to null; a second click shows
        // check_on.
        sound.performClick();
        assertEquals(R.drawable.check_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        assertNull(ReflectionHelpers.getField(game.app, "backgroundMusic"));
        sound.performClick();
        assertEquals(R.drawable.check_on, shadowOf(sound.getBackground()).getCreatedFromResId());
    }

    @Test
    public void recreatedGameKeepsItsLevelAndHistory() throws InterruptedException {
        open(4);
        play(level().moves[0]);
        final int tiles = view.getTileCount();
        // recreate saves the state and rebuilds the activity, so the GameView has to be looked up
        // again.
        game = controller.recreate().get();
        view = (GameView) game.findViewById(R.id.game);
        assertEquals("Level 5", label(R.id.level_label));
        // After one move the history holds two entries, and the level label, score label and tile
        // count all survive the rebuild.
        assertEquals(2, ((History) ReflectionHelpers.getField(view, "turns")).entries.size());
        assertEquals(game.getString(R.string.score_text) + " 1 / 2", label(R.id.score_label));
        assertEquals(tiles, view.getTileCount());
    }
}
