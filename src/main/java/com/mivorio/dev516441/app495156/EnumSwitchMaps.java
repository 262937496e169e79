/*
 * Lookup tables that turn the ordinals of three enums into case numbers starting at 1. They are
 * filled once in the static initializer, and any constant not assigned here reads 0. Example:
 * PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] is 4, while a PlaylistStatus other than the three
 * error values maps to 0.
 */
package com.mivorio.dev516441.app495156;

final class EnumSwitchMaps
{

    EnumSwitchMaps()
    {
    }
    
    static final int ERROR_MAP[] = (new int[PlaylistStatus.values().length]);
    static final int PLAYER_STATE_MAP[];
    static final int REPEAT_MODE_MAP[];
    static
    {
    	ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    	ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    	ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    	PLAYER_STATE_MAP = new int[PlayerState.values().length];
    	PLAYER_STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
    	PLAYER_STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
    	PLAYER_STATE_MAP[PlayerState.Playing.ordinal()] = 3;
    	PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] = 4;
    	REPEAT_MODE_MAP = new int[RepeatMode.values().length];
    	REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
    	REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
    	REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
}
