/*
 * Holds the music state shared with ResourceLoaderThread. play records the type and loop count,
 * raises the loading flag and starts the thread, which reads them back through the package getters
 * and clears the flag. While loading is set, play returns at once, so only one load runs at a
 * time. The players array doubles as the lock that stop holds while it clears the current slot.
 */
package com.LanleRa;

/**
 * The music manager. It keeps the player slots, the music ids, the current slot, type and loop
 * count, and the loading flag that a ResourceLoaderThread clears when it has started the music.
 */
public final class InputHandler {
    /**
     * A single player slot, so at most one tune is held at a time.
     */
    private static final MidiPlayer[] players = new MidiPlayer[1];
    private static int[] playerIds;
    private static int currentIndex = -1;
    private static int typeIndex;
    private static int loopCount;
    private static boolean loading;

    public static void load(int[] ids) {
        playerIds = ids;
    }

    /** Starts music type on its own thread; a loop count of -1 loops for ever. */
    public static void play(int type, int loops) {
        // A request made while loading is dropped, not queued.
        if (loading) {
            return;
        }
        typeIndex = type;
        loopCount = loops;
        loading = true;
        new ResourceLoaderThread().start();
    }

    /** Stops and releases the current player. */
    public static void stop() {
        synchronized (players) {
            // Errors from stop and release are ignored so that the slot is still cleared.
            if (currentIndex != -1 && players[currentIndex] != null) {
                try {
                    players[currentIndex].stop();
                    players[currentIndex].release();
                } catch (Exception e) {
                }
                MidiPlayer.removePlayer(currentIndex);
                players[currentIndex] = null;
            }
            // Reset even when no player was held, so the manager always ends with no current slot.
            currentIndex = -1;
        }
    }

    /** True while music of this type plays. */
    public static boolean isPlaying(int type) {
        // Also compares the type, so music of another type playing gives false.
        return typeIndex == type && currentIndex != -1 && players[currentIndex] != null && players[currentIndex].getState() == 2;
    }

    static MidiPlayer[] getPlayers() {
        return players;
    }

    static int[] getPlayerIds() {
        return playerIds;
    }

    static int getCurrentIndex() {
        return currentIndex;
    }

    static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    static int getTypeIndex() {
        return typeIndex;
    }

    static int getLoopCount() {
        return loopCount;
    }

    static void setLoading(boolean on) {
        loading = on;
    }
}
