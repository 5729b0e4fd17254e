/*
 * Checks the level-select screen opened from the main menu: how grid cells show progress, what
 * tapping a cell does, paging through the level list and keeping the group across recreation.
 * Progress is seeded through ProgressStore before the screen opens. AppTestCase clears that
 * store's instance before each test, so every test starts with fresh progress.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrelia.movepuzzle.model.Level;
import com.dalrelia.movepuzzle.store.ProgressStore;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

public class LevelTest extends AppTestCase {

    private LevelActivity openFromMenu() {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Clicks the menu view with this id and replays the activity it starts as a LevelActivity.
        menu.findViewById(0x7f090029).performClick();
        final Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    private TextView cell(LevelActivity levels, int position) {
        final GridView grid = (GridView) levels.findViewById(0x7f090021);
        // Builds the adapter's view for the position afresh, not the one on screen, and returns
        // its inner TextView.
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(0x7f09002d);
    }

    private int background(TextView cell) {
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void cellsShowLockedOpenAndSolvedWithinGoal() {
        final ProgressStore progress = ProgressStore.getInstance(RuntimeEnvironment.getApplication());
        // Level 1 scores 1 and level 2 scores 99, and the two unlockNext calls open levels 2 and
        // 3; level 4 stays locked.
        progress.setLevelScore("all", 1, 1);
        progress.unlockNext("all", 1);
        progress.setLevelScore("all", 2, 99);
        progress.unlockNext("all", 2);
        final LevelActivity levels = openFromMenu();

        // Level 1, within its goal, gets its own background; the over-goal level 2 shares a
        // background with open level 3, which shows its number "3".
        assertEquals(0x7f02005c, background(cell(levels, 0)));
        assertEquals(0x7f02005e, background(cell(levels, 1)));
        assertEquals("3", cell(levels, 2).getText().toString());
        assertEquals(0x7f02005e, background(cell(levels, 2)));
        // Locked level 4 shows no number and a third background.
        assertEquals("", cell(levels, 3).getText().toString());
        assertEquals(0x7f02005f, background(cell(levels, 3)));
        // Neither paging button shows while all levels fit on one page.
        assertFalse(shown(levels, 0x7f090022));
        assertFalse(shown(levels, 0x7f090024));
        assertTrue(((ViewGroup) levels.findViewById(0x7f09001f)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tapStartsAnOpenLevelAndToastsALockedOne() {
        final LevelActivity levels = openFromMenu();
        final GridView grid = (GridView) levels.findViewById(0x7f090021);

        // On fresh progress position 1 is locked, so the tap only shows a toast and starts no
        // activity.
        grid.performItemClick(null, 1, 1);
        assertEquals(levels.getString(0x7f070023), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(levels).getNextStartedActivity());

        // Position 0 starts GameActivity for a result, with the level index in extra_level_index
        // and REQUEST_PLAY_GAME as the request code.
        grid.performItemClick(null, 0, 0);
        final ShadowActivity.IntentForResult started = shadowOf(levels).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getIntExtra("extra_level_index", -1));
        assertEquals(LevelActivity.REQUEST_PLAY_GAME, started.requestCode);
    }

    @Test
    public void aPartialLastPageIsReachedByTheNextButton() throws Exception {
        final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        final Level[] twenty = app.loadLevels("all");
        // Pads the cached "all" list to 21 levels by repeating the first one. A 20-cell page then
        // leaves a single level for a second page.
        final Level[] levels = Arrays.copyOf(twenty, 21);
        levels[20] = twenty[0];
        ((Map<String, Level[]>) ReflectionHelpers.getField(app, "levelCache")).put("all", levels);
        // Unlocking after levels 1 to 20 opens all 21.
        for (int i = 1; i <= 20; i++) {
            ProgressStore.getInstance(app).unlockNext("all", i);
        }
        final LevelActivity page = openFromMenu();
        assertTrue(shown(page, 0x7f090024));
        // Next leads to a page whose first cell is level 21; there the previous button appears and
        // next is hidden.
        page.findViewById(0x7f090024).performClick();
        assertTrue(shown(page, 0x7f090022));
        assertFalse(shown(page, 0x7f090024));
        assertEquals("21", cell(page, 0).getText().toString());
    }

    @Test
    public void pageIsKeptOnRecreate() {
        // With no extras the screen starts at group 0; the index is saved under extra_group_index
        // and read back by the recreated activity.
        final ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
        final Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals(0, state.getInt("extra_group_index", -1));
        assertEquals(0, controller.recreate().get().groupIndex);
    }
}
