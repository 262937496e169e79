/*
 * Holds the same three ordinal-indexed tables, with the same numbering, as PlaybackEnumSwitchMap.
 * It is filled once in the static initializer, and unlisted constants map to 0.
 */
package com.mivorio.dev516441.app495156;

// Ordinal lookup tables for switches over PlaylistStatus, PlayerState and RepeatMode.
final class PlaybackEnumSwitchMapB {
    /**
     * One slot for each PlaylistStatus ordinal, so any constant can be looked up without going out
     * of range.
     */
    static final int[] ERROR_MAP = new int[PlaylistStatus.values().length];
    static final int[] STATE_MAP;
    static final int[] REPEAT_MAP;

    static {
        try {
            // A constant missing at run time raises NoSuchFieldError, which is caught so that only
            // its slot stays 0 and the other entries are still filled.
            ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        // Built only after ERROR_MAP is filled. PlayerState values get 1 to 4 in the order
        // Preparing, Stopped, Playing, Paused.
        STATE_MAP = new int[PlayerState.values().length];
        try {
            STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            STATE_MAP[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            STATE_MAP[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        // RepeatMode values get 1 to 3. A mode added later and not listed here reads 0.
        REPEAT_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            REPEAT_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            REPEAT_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
