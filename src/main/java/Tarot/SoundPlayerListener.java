/*
 * Handles JSR-135 player events using static arrays indexed by a player's position in players. For
 * each player they hold whether it loops forever, a play state (0 means finished, and state 1 is
 * restarted when the device returns) and a saved media time. Every array must be at least as long
 * as players. A separate countdown in remaining is decremented once per tick() call while active.
 */
package Tarot;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayerListener
        implements PlayerListener {

    private static Player[] players = null;
    private static long[] mediaPositions;
    private static boolean[] loopForever;
    private static int[] playState;
    private static boolean active = false;
    private static long remaining;

    public SoundPlayerListener() {
    }

    /**
     * Once remaining is 0 or below, the next call pins it at 0 and clears active, so starting from
     * 2 it takes three calls to deactivate.
     */
    private static void updateCountdown() {
        if (active) {
            if (remaining <= 0) {
                remaining = 0;
                active = false;
            } else {
                remaining--;
            }
        }
    }

    public static void tick() {
        updateCountdown();
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Until players are registered there is no state to update.
        if (players == null) {
            return;
        }
        // get index
        int id = 0;
        // Players are matched by identity with no break, so the last match wins, and an unmatched
        // player falls back to index 0.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player) {
                id = i;
            }
        }
        try {
            if (event.equals(PlayerListener.END_OF_MEDIA) && player.getState() != Player.CLOSED) {
                // If loopcount is -1, already started over, otherwise
                // status is finished==0

                if (loopForever[id]) {
                    return;
                } else {
                    playState[id] = 0; // finished
                }
            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE) && player.getState() != Player.CLOSED) {
                // remember media time
                mediaPositions[id] = player.getMediaTime();
                // The player stops while its media time is held. When the device returns, a player
                // in state 1 restarts with loop count -1 for endless looping, or 1 otherwise.
                player.stop();
            } else if (event.equals(PlayerListener.DEVICE_AVAILABLE) && player.getState() != Player.CLOSED) {
                if (playState[id] == 1) {
                    if (loopForever[id]) {
                        player.setLoopCount(-1);
                    } else {
                        player.setLoopCount(1);
                    }
                    player.start();
                }
            }
        } catch (Exception e) {
            String errorMessage = "MADMedia::playerUpdate: " + e.getMessage();
            System.out.println(errorMessage);
        }
    }
}
