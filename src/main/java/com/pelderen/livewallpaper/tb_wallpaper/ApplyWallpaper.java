/*
 * Shows a button that opens the system live-wallpaper picker with this app's LiveWallpaperService
 * preselected, so the user only has to confirm.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Step 5: opens the system's live-wallpaper chooser for this app's wallpaper.
 */
public class ApplyWallpaper extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_wallpaper, container, false);
        view.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The component extra names the service to preview; startActivity throws
                // ActivityNotFoundException if no activity handles this action.
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(v.getContext(), LiveWallpaperService.class));
                startActivity(intent);
            }
        });
        return view;
    }
}
