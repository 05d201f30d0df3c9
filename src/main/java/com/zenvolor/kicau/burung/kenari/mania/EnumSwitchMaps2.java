/*
 * Holds four static int arrays, one for each enum, that map each constant's ordinal to a small
 * case number so that switch statements elsewhere can branch on it. The arrays are filled once, in
 * the static initializer, when the class is first used; entries for constants that are not listed
 * stay 0.
 */
package com.zenvolor.kicau.burung.kenari.mania;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps2 {
    /**
     * Each array is sized by values().length, so any ordinal indexes in range; this one is created
     * at its declaration and the other three inside the static block.
     */
    static final int[] $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistStatus;
    static final int[] $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState;
    static final int[] $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$RepeatMode;

    static {
        try {
            // Each store sits in its own try block, so a constant missing from the enum at run
            // time throws NoSuchFieldError for that entry alone; the entry is left at 0 while the
            // rest are still filled.
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The three ERROR_ constants map to 1 through 3; any other status reads 0, so a switch
        // over this map falls to its default.
        $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState = new int[PlayerState.values().length];
        try {
            // Example: PlayerState.Playing indexes the slot holding 3 whatever its ordinal is, so
            // case numbers stay stable if the constants are reordered.
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zenvolor$kicau$burung$kenari$mania$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
