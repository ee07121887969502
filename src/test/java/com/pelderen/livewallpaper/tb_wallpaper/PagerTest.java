/*
 * Moves through the pager with the next button, the step buttons and the back key. After each move
 * it checks the footer text, the cards fragment shown, which step buttons are enabled and the
 * furthest step stored in shared preferences. click idles after every press, so fragment
 * transactions have run before the views are read.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.cards;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

import org.junit.Test;

/**
 * The six steps, moved through by their buttons, "next" and back.
 */
public class PagerTest extends AppTest {

    private static String footer(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.footer)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void stepsMoveForwardAndBack() {
        MainActivity activity = startToPager();
        assertTrue(cards(activity) instanceof CustomizeWallpaper);
        // On a fresh start step 2 is open but step 3 is not.
        assertTrue(activity.findViewById(R.id.btn_page2).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_page3).isEnabled());

        click(activity, R.id.btn_next);
        assertEquals("Step 2: choose particles", footer(activity));
        assertTrue(cards(activity) instanceof CustomizeAutoParticle);
        click(activity, R.id.btn_next);
        assertEquals("Step 3: choose a hue", footer(activity));
        assertTrue(cards(activity) instanceof CustomizeHue);

        // back to step 1 by its button: the steps reached stay open, and are remembered
        click(activity, R.id.btn_page1);
        assertEquals("Step 1: choose a background", footer(activity));
        assertTrue(activity.findViewById(R.id.btn_page3).isEnabled());
        // The stored value counts from zero: reaching step 3 saved 2.
        assertEquals(2, Utils.getSharedPrefs(activity).getInt(BasePagerFragment.PREFERENCE_KEY_MAX_STEP, -1));

        Fragment touchCards = null;
        // Five presses go from step 1 to step 6. step names the step each press reaches, so the
        // cards are captured on arriving at step 4.
        for (int step = 2; step <= 6; step++) {
            click(activity, R.id.btn_next);
            touchCards = step == 4 ? cards(activity) : touchCards;
        }
        assertEquals("Step 6: more themes", footer(activity));
        // the cards leave with the preview that holds them
        assertFalse(touchCards.isAdded());
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_PAGER");
        assertTrue(pager.getChildFragmentManager().findFragmentById(R.id.fragment_customize_container) instanceof OtherApps);
        // Next is INVISIBLE, not GONE, on the last step, so it keeps its space in the layout.
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.btn_next).getVisibility());

        // Back moves one step down, here from 6 to 5. Back on step 1 finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("Step 5: apply the wallpaper", footer(activity));
        click(activity, R.id.btn_page1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
