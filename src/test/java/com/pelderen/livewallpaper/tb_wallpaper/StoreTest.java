/*
 * Exercises the store opened by the more button. The first test builds its own settings with five
 * backgrounds that reuse three image files. It checks the grid layout with a promoted row
 * inserted, then picks backgrounds and follows both the card strip and the texture handed to
 * Native. The other tests check that step 2's store lists only the auto particle packs and that,
 * with no settings, the store shows a toast and closes. clickItem binds a fresh holder instead of
 * using a laid-out child, so it works even if the grid was never measured.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.cards;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.firstPixel;
import static com.pelderen.livewallpaper.tb_wallpaper.WallpaperTest.text;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The store's grid, its selection reaching the customize page, and no data.
 */
public class StoreTest extends AppTest {

    private static RecyclerView openStore(MainActivity activity) {
        activity.findViewById(R.id.btn_more).performClick();
        idle();
        return (RecyclerView) activity.findViewById(R.id.recycler_view_more);
    }

    private static Fragment store(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_STORE);
    }

    /** Clicks the store item at position, bound as the grid binds it. */
    private static void clickItem(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
        idle();
    }

    @Test
    public void backgroundsGridAddsAndAppliesTheChosenOne() throws Exception {
        // Backgrounds point at file: URIs, so no server is needed. The ?i query keeps repeated
        // pictures apart: B0 and B3 both use bg_ocean.png but their urls end in ?0 and ?3.
        String images = new File("stubs/images").getAbsoluteFile().toURI().toString();
        String[] files = {"bg_ocean", "bg_sunset", "bg_forest", "bg_ocean", "bg_sunset"};
        StringBuilder backgrounds = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            String url = images + files[i] + ".png";
            backgrounds.append(i == 0 ? "" : ",").append("{\"name\":\"B").append(i)
                    .append("\",\"preview\":\"").append(url).append("\",\"url\":\"").append(url).append("?").append(i).append("\"}");
        }
        useSettings("{\"store-data\":{\"background\":[" + backgrounds + "]},\"promoted-themes\":["
                + "{\"theme_name\":\"Night Sky\",\"theme_link\":\"market://details?id=night\"}]}");
        final MainActivity activity = startToPager();
        RecyclerView grid = openStore(activity);

        // four items, a full-width row, then the fifth
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Five backgrounds plus one promoted row make 6 items. The promoted row at position 4 has
        // view type 1 and spans both columns, which pushes the fifth background to position 5.
        assertEquals(6, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(4));
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(1, spans.getSpanSize(3));
        assertEquals(2, spans.getSpanSize(4));
        NativeViewHolder promoted = (NativeViewHolder) adapter.createViewHolder(grid, 1);
        // The promoted title arrives asynchronously, so the row is rebound on each check until it
        // reads Night Sky.
        waitUntil(() -> {
            adapter.bindViewHolder(promoted, 4);
            return "Night Sky".equals(promoted.adTitle.getText().toString());
        });

        // the fifth background is not a card yet: it is added last and applied
        clickItem(grid, 5);
        assertNull(store(activity));
        CustomizeFragment strip = cards(activity);
        // The strip now has 4 cards, with B4 last at index 3.
        assertEquals(4, strip.mElements.size());
        assertEquals("B4", text(card(strip, 3)));
        // B4 points at bg_sunset.png, whose first pixel is expected to be 0xe0603a.
        waitUntil(() -> firstPixel(Native.getBackgroundTexture()) == 0xe0603a);

        // the first one is a card already: it moves to the end and is applied
        grid = openStore(activity);
        // Position 0 comes before the promoted row, so it is B0, which points at bg_ocean.png.
        clickItem(grid, 0);
        // B0 moves to the last index, 3, and B4 shifts down to 2.
        assertEquals("B0", text(card(strip, 3)));
        assertEquals("B4", text(card(strip, 2)));
        waitUntil(() -> firstPixel(Native.getBackgroundTexture()) == 0x1f8a9e);
    }

    @Test
    public void autoParticlesStoreListsOnlyAutoPacks() throws Exception {
        useSampleSettings();
        MainActivity activity = startToPager();
        goToStep(activity, 2);
        RecyclerView grid = openStore(activity);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Two items, and position 1, the second entry, must be the Leaves pack.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("Leaves", ((android.widget.TextView) holder.itemView.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void noSettingsShowTheToastAndClose() {
        MainActivity activity = startToPager();
        // No settings were set before startToPager, which is the case this test covers.
        openStore(activity);
        assertEquals(activity.getString(R.string.toast_unable_to_access_store), ShadowToast.getTextOfLatestToast());
        assertNull(store(activity));
    }
}
