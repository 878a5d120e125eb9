// Stand-in for the Carto SDK's AnimationStyle, written from RequestActivity: what its builder was given.
package com.carto.styles;

/**
 * Keeps the fade and size types and phase durations passed in, returning them unchanged.
 */
public class AnimationStyle {

    private final AnimationType fadeAnimationType;
    private final AnimationType sizeAnimationType;
    private final float phaseInDuration;
    private final float phaseOutDuration;

    public AnimationStyle(AnimationType fadeAnimationType, AnimationType sizeAnimationType,
                          float phaseInDuration, float phaseOutDuration) {
        this.fadeAnimationType = fadeAnimationType;
        this.sizeAnimationType = sizeAnimationType;
        this.phaseInDuration = phaseInDuration;
        this.phaseOutDuration = phaseOutDuration;
    }

    public AnimationType getFadeAnimationType() {
        return fadeAnimationType;
    }

    public AnimationType getSizeAnimationType() {
        return sizeAnimationType;
    }

    public float getPhaseInDuration() {
        return phaseInDuration;
    }

    public float getPhaseOutDuration() {
        return phaseOutDuration;
    }
}
