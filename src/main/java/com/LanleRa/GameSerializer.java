/*
 * Keeps the profile and high-score state in static fields and moves it to and from the two record
 * types. writeSlot and readSlot must match field for field and in the same order. Record 1 always
 * belongs to currentSlot, so currentSlot must be set, by reading record 0 or choosing a profile,
 * before record 1 is read or written. dirtyFlags mark games whose saved levels need writing, and
 * finish clears them after a read or write.
 */
package com.LanleRa;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Profiles and their saves. Record 0 (settings) holds the chosen profile, the three profile
 * names and the high scores; record 1, one per profile, holds that profile's saved level marks,
 * visited games and boards in progress.
 */
public final class GameSerializer {
    /** The chosen profile, -1 before any is chosen. */
    public static int currentSlot = -1;
    public static String[] slotNames = new String[3];
    /** Set once the chosen profile's record is loaded. */
    public static boolean slotReady;
    /** Per game and plate, five ranks of { profile, score }: [rank * 2] profile, [rank * 2 + 1] score. */
    public static int[][][] hiScores = new int[3][3][10];
    /** Per game, the board in progress as its saved-level byte (plate offset + board), -1 for none. */
    public static int[] savedLevels = { -1, -1, -1 };
    /** The profile a new high score is entered under. */
    public static int defaultNameId;
    /** Per game, set when its saved levels changed and are not written yet. */
    public static boolean[] dirtyFlags = new boolean[3];

    /** Gives the profile a fresh start: no marks, no visited game, no board in progress. */
    public static void loadSlot(int slot) {
        for (int game = 0; game < 3; game++) {
            // Clears all 150 mark bytes this profile keeps for the game.
            for (int b = 0; b < 150; b++) {
                GameScreen.saveData[game][slot][b] = 0;
            }
            GameScreen.modeUnlocked[game] = false;
            savedLevels[game] = -1;
            // Marked dirty so that the cleared state gets written.
            dirtyFlags[game] = true;
        }
        defaultNameId = slot;
        slotReady = true;
    }

    /** The current game starts anew: its board in progress is dropped. */
    public static void resetProgress() {
        savedLevels[GameScreen.gameIndex] = -1;
    }

    /** The record key's suffix for a record type. */
    public static String suffix(int slot) {
        return slot == 0 ? "S" : "P";
    }

    public static void writeSlot(DataOutputStream out, int slot) throws Exception {
        if (slot == 0) {
            // writeByte keeps the low 8 bits, so a currentSlot of -1 is read back as -1 by
            // readByte.
            out.writeByte(currentSlot);
            for (int i = 0; i < 3; i++) {
                // A missing name is written as an empty string and comes back as empty, not null.
                out.writeUTF(slotNames[i] == null ? "" : slotNames[i]);
            }
            for (int game = 0; game < 3; game++) {
                for (int plate = 0; plate < 3; plate++) {
                    // Ten ints per game and plate: five ranks of profile and score.
                    for (int i = 0; i < 10; i++) {
                        out.writeInt(hiScores[game][plate][i]);
                    }
                }
            }
            return;
        }
        for (int game = 0; game < 3; game++) {
            // Per game, in order: 150 mark bytes, the visited flag and the board in progress.
            out.write(GameScreen.saveData[game][currentSlot], 0, 150);
            out.writeBoolean(GameScreen.modeUnlocked[game]);
            // writeShort, read back by readShort, keeps the sign, so -1 for no board survives the
            // round trip.
            out.writeShort(savedLevels[game]);
        }
    }

    public static boolean readSlot(DataInputStream in, int slot) throws Exception {
        if (slot == 0) {
            currentSlot = in.readByte();
            defaultNameId = currentSlot;
            for (int i = 0; i < 3; i++) {
                slotNames[i] = in.readUTF();
            }
            for (int game = 0; game < 3; game++) {
                for (int plate = 0; plate < 3; plate++) {
                    for (int i = 0; i < 10; i++) {
                        hiScores[game][plate][i] = in.readInt();
                    }
                }
            }
            return true;
        }
        for (int game = 0; game < 3; game++) {
            // readFully throws when the record is shorter than expected, and the exception passes
            // to the caller.
            in.readFully(GameScreen.saveData[game][currentSlot], 0, 150);
            GameScreen.modeUnlocked[game] = in.readBoolean();
            savedLevels[game] = in.readShort();
        }
        defaultNameId = currentSlot;
        return true;
    }

    /** Ends a read or write: what was read or written is no longer dirty. */
    public static void finish() {
        // Clears every game's dirty flag.
        for (int game = 0; game < 3; game++) {
            dirtyFlags[game] = false;
        }
    }
}
