/**
 * An instance is handed to MidiPlayer.install before any track plays.
 */
public class Game {
    // The track index under which the game asks for its menu music; MidiPlayer plays it from mm.mid.
    static int menuTrack = 0;
}
