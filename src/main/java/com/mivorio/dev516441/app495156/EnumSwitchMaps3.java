/*
 * Fills, once at class initialization, three int tables indexed by enum ordinal that give
 * PlaylistStatus, PlayerState and RepeatMode constants case numbers independent of their
 * declaration order.
 */
package com.mivorio.dev516441.app495156;

/**
 * Lookup tables from enum ordinal to a fixed case number, for switches on PlaylistStatus,
 * PlayerState and RepeatMode. Case numbers start at 1, and an unmapped ordinal stays 0 and matches
 * no case.
 */
final class EnumSwitchMaps3 {
    /**
     * Sized by values().length, so every ordinal of the enum as loaded at run time is a valid
     * index and a lookup never goes out of bounds.
     */
    static final int[] $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev516441$app495156$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError for that entry alone, leaving it at 0 while the rest still fill.
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev516441$app495156$PlayerState = new int[PlayerState.values().length];
        try {
            // Numbers follow this listing order, not the declaration order: if Paused had ordinal
            // 0, slot 0 would still hold 4.
            $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode = new int[RepeatMode.values().length];
        try {
            // Each table is created just before its own entries, so a failure in one enum leaves
            // the others filled.
            $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
