/*
 * Lookup tables that turn PlaylistStatus, PlayerState and RepeatMode constants into small case
 * numbers, each array indexed by the constant's ordinal(). Listed constants get 1 to 3, or up to 4
 * for PlayerState, and any other constant keeps the default 0. The tables are filled once, in the
 * static initializer, when the class is first used.
 */
package com.mivorio.dev516441.app495156;

final class Radio116612SwitchMaps {
   /**
    * The length comes from values().length so every ordinal fits. ERROR_LOADING maps to 2 whatever
    * its ordinal is.
    */
   static final int[] $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev516441$app495156$PlayerState;
   static final int[] $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode;

   static {
      // Each store has its own try, so a NoSuchFieldError for one missing constant leaves only
      // that slot at 0 while the others still fill.
      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$mivorio$dev516441$app495156$PlayerState = new int[PlayerState.values().length];

      try {
         // Preparing becomes 1, Stopped 2, Playing 3 and Paused 4; a lookup for any other
         // PlayerState gives 0.
         $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode = new int[RepeatMode.values().length];

      try {
         // OFF becomes 1, ONE_TRACK 2 and ALL_TRACKS 3.
         $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev516441$app495156$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
