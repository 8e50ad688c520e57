/*
 * Checks when MIDI music plays. Declining music at the prompt leaves no player. Accepting it plays
 * the intro and then the menu track, which keeps playing across another screen, stops while the
 * canvas is hidden and stops when a reading is drawn.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

public class MusicTest {

    /** Whether the started player plays the given MIDI file. */
    private static boolean playing(String file) throws Exception {
        Player player = MidiPlayer.player;
        if (player == null || player.getState() != Player.STARTED || !GameState.musicPlaying)
            return false;
        // The player's sequence field is read by reflection and its tick length is compared with
        // that of the MIDI file, so the test can tell which track was loaded.
        Field sequence = player.getClass().getDeclaredField("sequence");
        sequence.setAccessible(true);
        long length = ((Sequence) sequence.get(player)).getTickLength();
        return length == MidiSystem.getSequence(MusicTest.class.getResource(file)).getTickLength();
    }

    private static void waitPlaying(String file) {
        Phone.waitFor(file, () -> {
            try {
                return playing(file);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
    }

    @Test
    public void noPlaysNothingYesPlaysTheIntroThenTheMenuTrackUntilAReadingOrAHide() throws Exception {
        Phone.startToMenu(0, false);
        Phone.sleep(500);
        assertNull(MidiPlayer.player);
        // With music declined, the options page shows text 20 where text 19 stands when music is
        // on.
        assertEquals(20, GameState.optionTable[GameState.langVariant][1]);

        // The restarted MIDlet finds the saved language, so it stops at the music prompt in state
        // 20 instead of the language list.
        Phone.restart();
        Phone.waitState(20);
        Phone.press(Phone.FIVE);
        assertTrue(GameState.musicEnabled);
        waitPlaying("/Intro.mid");
        Phone.press(Phone.FIVE);
        waitPlaying("/Menu.mid");
        Player menu = MidiPlayer.player;
        Phone.choose(15);
        Phone.sleep(500);
        Phone.press(Phone.BACK);
        assertSame("the track is not restarted", menu, MidiPlayer.player);

        Phone.hide();
        assertNull(MidiPlayer.player);
        // The hide left the pause page up, and FIVE resumes the menu, which starts the menu track
        // again.
        Phone.show();
        Phone.press(Phone.FIVE);
        waitPlaying("/Menu.mid");

        Phone.toPicker();
        assertTrue(playing("/Menu.mid"));
        // Drawing the cards stops the music, and no track comes back once the spread is in state
        // 120.
        Phone.press(Phone.FIVE);
        assertNull("a reading stops the music", MidiPlayer.player);
        Phone.waitState(120);
        assertNull(MidiPlayer.player);
    }
}
