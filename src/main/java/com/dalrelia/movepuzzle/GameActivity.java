/*
 * Runs one puzzle screen. It reads the scenario and level index from the launching intent or from
 * saved state, loads that scenario's levels through the application object, and hands the chosen
 * level to the GameView. The view reports back through a GameViewCallbacks object that holds this
 * activity and reads and changes its package-visible fields levelIndex, scenarioIndex, levels,
 * scenarioKeys, progressStore and app. The hint button is rate-limited by a timestamp kept in
 * HintStore, and each use reveals one more solution move. Back undoes a move, and the activity
 * leaves, with levelIndex as the result code, only when nothing is left to undo.
 */
package com.dalrelia.movepuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrelia.movepuzzle.model.Level;
import com.dalrelia.movepuzzle.store.HintStore;
import com.dalrelia.movepuzzle.store.ProgressStore;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GameActivity extends AdActivity implements View.OnClickListener {
    /**
     * Minutes that must pass between two hints. It is compared against whole minutes since the
     * stored hint time.
     */
    private static final int DURATION_PER_HINT = 30;
    /**
     * Scenario names from the application, indexed by scenarioIndex. A key selects the level file,
     * the stored hint counts and the stored scores.
     */
    String[] scenarioKeys;
    ProgressStore progressStore;
    private HintStore hintStore;
    int scenarioIndex;
    int levelIndex;
    private GameView gameView;
    private Typeface typeface;
    private Button hintButton;
    /**
     * Levels of the current scenario, replaced on each loadLevel call. levelIndex indexes into
     * this array.
     */
    Level[] levels;
    private Button soundButton = null;

    final void loadLevel(int pageIndex, int levelIndex) {
        // Only page index 0 passes. Any other page, or a negative level, returns without touching
        // levels or the view.
        if (pageIndex < 0 || pageIndex > 0) {
            return;
        }
        if (levelIndex < 0) {
            return;
        }

        String key = scenarioKeys[pageIndex];

        final MyApp app = (MyApp) getApplication();
        try {
            // The whole scenario is parsed again on every call, including each step to the next
            // level. Parse and read errors are rethrown as unchecked exceptions that carry only
            // the message.
            levels = app.loadLevels(key);
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }

        // Precondition: levelIndex < levels.length, or the array access throws.
        gameView.loadLevel(levels[levelIndex], levelIndex);

    }

    /**
     * Launches for a result, and the result code set later is the level index the player left on.
     * The scenario extra is written as 0.
     */
    public static void start(Activity activity, int requestCode, int scenarioIndex, int levelIndex) {
        final Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("extra_scenario_index", 0);
        intent.putExtra("extra_level_index", levelIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        boolean b;
        switch (id) {
            case R.id.sound_switch:
                // Sound toggle: flips the stored setting, updates the checkbox art and starts or
                // stops the music to match.
                b = !app.isSoundEnabled();
                soundButton.setBackgroundResource(b ? R.drawable.check_on : R.drawable.check_off);
                app.setSoundEnabled(b);
                if (b) {
                    app.startMusic();
                } else {
                    app.stopMusic();
                }
                return;
            case R.id.hint_button:
                app.playClick();
                // With no tiles left the level is already solved, so no hint is given and the
                // cooldown is not spent.
                if (gameView.getTileCount() <= 0) {
                    return;
                }

                Log.i("GameActivity", "last hint time: " + hintStore.getHintTime());
                // Whole minutes since the last hint, truncated. For example, 29 min 59 s gives 29,
                // which is still under 30, so the toast reports 1 minute left.
                final long deltaMinute = (System.currentTimeMillis() - hintStore.getHintTime()) / (60 * 1000L);
                Log.i("GameActivity", "deltaMinute: " + deltaMinute);
                if (deltaMinute < DURATION_PER_HINT) {
                    Toast.makeText(this, String.format(getResources().getString(R.string.msg_cannot_hint_now), DURATION_PER_HINT - deltaMinute), Toast.LENGTH_LONG).show();
                    return;
                }

                // The cooldown restarts before the count is checked, so a hint given at the
                // maximum count still costs the full wait.
                hintStore.setHintTime(System.currentTimeMillis());

                // Counts are stored per scenario key and 1-based level number. Each hint raises
                // the count by one, up to the number of solution moves. For example, 2 shown with
                // 5 moves gives 3. At the cap the same full hint is replayed.
                int count = hintStore.getHintCount(scenarioKeys[scenarioIndex], levelIndex + 1);

                if (count < levels[levelIndex].moves.length) {
                    hintStore.incrementHintCount(scenarioKeys[scenarioIndex], levelIndex + 1);
                    count++;
                }

                // showHint restarts the level and guides the player through the first count moves.
                gameView.showHint(count);

                return;
            default:
        }

    }

    /**
     * Set in onCreate before any listener can fire. GameViewCallbacks plays sounds through it.
     */
    MyApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApp) getApplication();
        scenarioKeys = app.getLevelNames();

        typeface = app.getTypeface();
        setContentView(R.layout.activity_game);
        com.thirdparty.sdk.core.ActivityHook.attach(this);
        hintStore = HintStore.getInstance(this);

        final View contentView = findViewById(R.id.panel_cap);

        final Drawable d = MyApp.randomBackground(this);

        contentView.setBackgroundDrawable(d);

        TextView levelLabel = (TextView) findViewById(R.id.level_label);
        levelLabel.setTypeface(typeface);

        TextView scoreLabel = (TextView) findViewById(R.id.score_label);
        scoreLabel.setTypeface(typeface);


        soundButton = (Button) findViewById(R.id.sound_switch);
        soundButton.setOnClickListener(this);
        soundButton.setBackgroundResource(app.isSoundEnabled() ? R.drawable.check_on : R.drawable.check_off);

        hintButton = (Button) findViewById(R.id.hint_button);
        hintButton.setOnClickListener(this);


        gameView = (GameView) findViewById(R.id.game);
        // bindViews must run before loadLevel, which writes to the labels and buttons it looks up.
        // The callbacks must also be set first, because loadLevel may call showDialogById.
        gameView.bindViews(this);
        gameView.setCallbacks(callbacks);

        container = (ViewGroup) findViewById(R.id.adContainer);
        showAd(container);

        // A fresh start reads the intent extras. A recreation reads the values onSaveInstanceState
        // wrote, so the player returns to the level that was in play.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            scenarioIndex = extras.getInt("extra_scenario_index");
            levelIndex = extras.getInt("extra_level_index", 0);
        } else {
            scenarioIndex = savedInstanceState.getInt("extra_scenario_index");
            levelIndex = savedInstanceState.getInt("extra_level_index", 0);
        }


        // Set before any level can be completed, because completeLevel in the callbacks writes
        // scores through it.
        progressStore = ProgressStore.getInstance(this);
        this.loadLevel(scenarioIndex, levelIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys onCreate reads back when the activity is recreated.
        outState.putInt("extra_scenario_index", scenarioIndex);
        outState.putInt("extra_level_index", levelIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog id is also used as the image resource id. GameView passes level.helpImage here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_hint, null);
        ((ImageView) dialogView.findViewById(R.id.image)).setImageResource(id);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.btn_close).setOnClickListener(
                new DismissDialogListener(this, id));

        return builder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first undoes the last move. Only at the starting layout does the activity
                // finish, with the current level index as the result code. The key is consumed
                // either way.
                if (!gameView.undo()) {
                    setResult(levelIndex);
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


    /**
     * Created at field initialization, so it exists before onCreate passes it to the view.
     */
    private final GameView.GameViewCallbacks callbacks = new GameView.GameViewCallbacks(this);

}
