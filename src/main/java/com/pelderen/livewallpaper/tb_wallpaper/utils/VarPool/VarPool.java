package com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables shared by name: every caller of a name gets the same VarFloat.
 */
public class VarPool {
    private final Map<String, VarFloat> mVars = new HashMap<>();

    /**
     * The variable of that name, made with the initial value the first time it is asked for.
     */
    public synchronized VarFloat getOrCreate(String name, float initial) {
        VarFloat var = mVars.get(name);
        if (var == null) {
            // The initial value counts only the first time. After set(0.25f),
            // getOrCreate("minutes", 0f) returns the same variable, still holding 0.25.
            var = new VarFloat(initial);
            mVars.put(name, var);
        }
        return var;
    }
}
