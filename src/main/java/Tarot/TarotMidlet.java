/*
 * Starts, pauses and ends the game. Each start opens the "tarot" SaveStore, creates the GameState
 * only once, copies the version and tag application properties into GameState and starts it.
 * Pausing pauses any existing game and stops the music. An unconditional destroy shuts the game
 * down and clears it, so a later start builds a new one.
 */
package Tarot;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class TarotMidlet extends MIDlet
{
    public static int timeout= 5000;
    public static GameState game;
    public static SaveStore store;

    public void  startApp()
    {
        try
        { 
          // A RecordStoreException leaves the previous store reference in place.
          Tarot.TarotMidlet.store= new SaveStore("tarot");
        }
        catch(RecordStoreException e)
        {
        }
        if(Tarot.TarotMidlet.game== null)
        {
          Tarot.TarotMidlet.game= new GameState( this);
        }
        GameState.appVersion= new String(this.getAppProperty("MIDlet-Version"));
        GameState.appTag= new String(this.getAppProperty("IP4U-GMG"));
        GameState.start();                  
    }

    public void  pauseApp()
    {
        if(Tarot.TarotMidlet.game!= null)
        {
            GameState.pause();
        }
        GameState.musicOn= MidiPlayer.stop( GameState.musicOn); 
    }

    public void  destroyApp( boolean unconditional)
    {
        if( unconditional)
        {
            GameState.shutdown();
            game = null;
        }
    }

    public  final void  quit()
    {
        destroyApp( true);
        notifyDestroyed();
    }
}
