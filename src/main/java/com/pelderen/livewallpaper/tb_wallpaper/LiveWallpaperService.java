/*
 * Ties each wallpaper engine's life to a renderer in Utils: one is created with the engine and
 * released when the engine is destroyed.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pelderen.livewallpaper.Utils;

/**
 * The live wallpaper: each engine draws through a renderer that Utils keeps for it.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Utils.getRendererByReferrer(this);
        }

        @Override
        public void onDestroy() {
            // Released before the base teardown, keyed by the same engine object used in onCreate.
            Utils.destroyRendererByReferrer(this);
            super.onDestroy();
        }
    }
}
