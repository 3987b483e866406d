import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects (wav) and the looped music (midi). A machine without a sound device fails in
 * any media call, so each one catches Throwable and the game carries on silent.
 */
final class AudioPlayer {

    public static boolean musicEnabled = true;

    private static Player[] sounds = new Player[0];
    private static Player[] music = new Player[0];

    AudioPlayer(MVC2008 midlet) {
    }

    /** Closes any earlier players and makes one for each effect and each music name. */
    static void loadSounds(String[] names, int n, String[] musicNames, int m) {
        close(sounds);
        close(music);
        sounds = new Player[n];
        for (int i = 0; i < n; i++) {
            sounds[i] = createPlayer("/" + names[i] + ".wav", "audio/x-wav");
        }
        music = new Player[m];
        for (int i = 0; i < m; i++) {
            music[i] = createPlayer("/" + musicNames[i] + ".mid", "audio/midi");
        }
    }

    private static Player createPlayer(String name, String type) {
        try {
            Player player = Manager.createPlayer(AudioPlayer.class.getResourceAsStream(name), type);
            player.realize();
            player.prefetch();
            return player;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Plays effect id from its start, when sound is on. */
    static void play(int id) {
        if (!musicEnabled) {
            return;
        }
        try {
            sounds[id].stop();
            sounds[id].setMediaTime(0);
            sounds[id].start();
        } catch (Throwable e) {
        }
    }

    /** Starts the music looped, when music is on. */
    static void playMusic() {
        if (musicEnabled) {
            try {
                music[0].setLoopCount(-1);
                music[0].start();
            } catch (Throwable e) {
            }
        }
    }

    static void stopMusic() {
        try {
            music[0].stop();
        } catch (Throwable e) {
        }
    }

    /** Stops every player; they stay ready to play again. */
    static void stopSound() {
        for (int i = 0; i < sounds.length; i++) {
            try {
                sounds[i].stop();
            } catch (Throwable e) {
            }
        }
        stopMusic();
    }

    private static void close(Player[] players) {
        for (int i = 0; i < players.length; i++) {
            try {
                players[i].close();
            } catch (Throwable e) {
            }
        }
    }
}
