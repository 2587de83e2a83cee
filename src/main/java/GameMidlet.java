/*
 * MIDlet lifecycle hooks: startup hands a new Game to MidiPlayer and plays the menu track, and
 * pausing or destroying stops it.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static GameMidlet instance;

    public GameMidlet() {
        // Keeps the last constructed MIDlet reachable statically.
        instance = this;
    }

    protected void startApp() {
        MidiPlayer.install(new Game());
        MidiPlayer.play(Game.menuTrack);
    }

    protected void pauseApp() {
        MidiPlayer.stop();
    }

    protected void destroyApp(boolean unconditional) {
        MidiPlayer.stop();
    }
}
