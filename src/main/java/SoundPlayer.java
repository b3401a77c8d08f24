import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sound resources through the Mobile Media API, one prefetched player a sound.
 */
public final class SoundPlayer {

    public boolean enabled = true;

    private int volume = Game.defaultVolume;
    private Hashtable players = new Hashtable();

    // prepares a player for the sound so that its next play starts at once
    public void cache(String path, String mimeType, int repeat) throws Exception {
        if (players.get(path) == null) {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(path), mimeType);
            player.realize();
            player.prefetch();
            players.put(path, player);
        }
    }

    public void play(String path, String mimeType, int repeat) throws Exception {
        if (!enabled) {
            return;
        }

        cache(path, mimeType, repeat);
        Player player = (Player)players.get(path);
        player.stop();
        player.setMediaTime(0);
        player.setLoopCount(repeat);

        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
        }

        player.start();
    }

    public void setVolume(int level) {
        volume = level;
    }
}
