package com.pelderen.livewallpaper.tb_wallpaper;

import android.net.Uri;

/**
 * Posted when a store item is chosen; the customize pages add or move its card, and apply it
 * when autoApply is set.
 */
public class ItemSelectedEvent {
    public final Uri thumbnailUri;
    public final String name;
    /**
     * Its type depends on the store item; readers cast it to the type they expect.
     */
    public final Object data;
    public final boolean autoApply;

    public ItemSelectedEvent(Uri thumbnailUri, String name, Object data) {
        // Applies the item by default.
        this(thumbnailUri, name, data, true);
    }

    public ItemSelectedEvent(Uri thumbnailUri, String name, Object data, boolean autoApply) {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.data = data;
        this.autoApply = autoApply;
    }
}
