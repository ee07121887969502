package com.pelderen.livewallpaper.tb_wallpaper;

/**
 * Placeholder fragment for manually placed particles. It has no cards behaviour.
 */
public class CustomizeManualParticle extends CustomizeFragment
{
    public interface Listener
    {
        void onShowMoreParticles(CustomizeManualParticle owner);
    }

    /**
     * No card is set up here. getElementCount keeps its default of 0, so onCreateView never calls
     * this.
     */
    @Override
    protected void customizeElement(int index)
    {

    }
}
