/*
 * Drives the app to its last two steps. On step 5 the apply button must start the system's
 * live-wallpaper chooser aimed at LiveWallpaperService, and an engine from that service must free
 * its renderer's engine when destroyed. On step 6 the list must hold ten rows that show the
 * promoted themes, because no native ad loads.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Applying the wallpaper, and the other apps step.
 */
public class LastStepsTest extends AppTest {

    @Test
    public void applyOpensTheChooserForTheWallpaperService() {
        MainActivity activity = startToPager();
        goToStep(activity, 5);
        activity.findViewById(R.id.btn_apply).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The chooser learns which service to preview from this extra. Only the class name is
        // compared, so a change of package alone would not fail here.
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());

        // the service's engines draw through a renderer of their own, released with them
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        // The renderer is looked up after onCreate and its engine id is kept. After onDestroy,
        // Native.isEngineAlive on that id is the only way left to see the release.
        engine.onCreate(null);
        long engineId = Utils.getRendererByReferrer(engine).getEngineId();
        engine.onDestroy();
        assertFalse(Native.isEngineAlive(engineId));
    }

    @Test
    public void otherAppsCycleThePromotedThemes() throws Exception {
        useSampleSettings();
        MainActivity activity = startToPager();
        goToStep(activity, 6);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        assertEquals(10, adapter.getItemCount());

        // the native ads report no fill, so the rows show the promoted themes in turn
        NativeViewHolder holder = (NativeViewHolder) adapter.createViewHolder(recycler, 0);
        // Positions 0, 1 and 2 expect Night Sky, Candy, Night Sky, so the themes repeat in order
        // down the rows. One holder is rebound each time, which also checks that a rebind replaces
        // the title.
        String[] titles = {"Night Sky", "Candy", "Night Sky"};
        for (int i = 0; i < titles.length; i++) {
            adapter.bindViewHolder(holder, i);
            assertEquals(View.VISIBLE, holder.placeHolder.getVisibility());
            assertEquals(titles[i], holder.adTitle.getText().toString());
        }

        // The click follows the last bind, at position 2, so the link checked is Night Sky's.
        holder.adCallToAction.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.nightsky", intent.getDataString());
    }
}
