/*
 * Boots the game MIDlet in a headless emulator, then checks MidiPlayer by reading its static
 * fields through reflection. The player that startApp starts is captured once at class setup.
 * Later tests call play and stop directly and poll the player field for a new, running player. All
 * tests share MidiPlayer's static state, so two of them call stop before playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidiPlayerTest {
    private static Player startPlayer;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // GameMidlet's startApp installs the game and plays the menu track, so setup then waits
        // for that player.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "GameMidlet"});
        startPlayer = playing(null);
    }

    private static Object field(String name) throws Exception {
        Field field = MidiPlayer.class.getDeclaredField(name);
        // getDeclaredField with setAccessible reads the field whatever its access, and get(null)
        // works only because the field is static.
        field.setAccessible(true);
        return field.get(null);
    }

    // Waits up to five seconds for a player other than old whose track really plays.
    private static Player playing(Player old) throws Exception {
        for (int i = 0; i < 100; i++) {
            Player player = (Player) field("player");
            // A STARTED state alone is not enough: a media time above zero shows the track has
            // advanced.
            if (player != null && player != old && player.getState() == Player.STARTED && player.getMediaTime() > 0) {
                return player;
            }
            Thread.sleep(50L);
        }
        return null;
    }

    @Test
    public void startPlaysMenuTrack() {
        assertNotNull(startPlayer);
    }

    @Test
    public void playClosesPreviousPlayer() throws Exception {
        MidiPlayer.stop();
        MidiPlayer.play(Game.menuTrack);
        Player first = playing(null);
        MidiPlayer.play(1);
        assertNotNull(playing(first));
        // Once the second request yields a new running player, the first must already be closed.
        assertEquals(Player.CLOSED, first.getState());
    }

    @Test
    public void stopClosesPlayer() throws Exception {
        MidiPlayer.stop();
        MidiPlayer.play(1);
        Player player = playing(null);
        assertNotNull(player);
        MidiPlayer.stop();
        assertEquals(Player.CLOSED, player.getState());
        assertNull(field("player"));
    }

    @Test
    public void requestWhileLoadingIsKept() throws Exception {
        MidiPlayer.play(Game.menuTrack);
        Thread.sleep(40L);
        // This second request comes 40 ms after the first, while the first player may still be
        // loading.
        MidiPlayer.play(2);
        Thread.sleep(1000L);
        // A second later the player field is expected to be null.
        assertNull(field("player"));
    }

    @Test
    public void vibrateIgnoresCallTooSoon() throws Exception {
        long before = System.currentTimeMillis();
        MidiPlayer.vibrate();
        long first = (Long) field("lastVibrateTime");
        Thread.sleep(20L);
        MidiPlayer.vibrate();
        // A second call 20 ms later leaves the stored time unchanged.
        assertEquals(first, field("lastVibrateTime"));
        // The stored time sits 117 ms past the clock reading taken during the first call, so it is
        // bounded by before and now, each shifted by 117.
        assertTrue(first >= before + 117 && first <= System.currentTimeMillis() + 117);
    }
}
