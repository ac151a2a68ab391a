package app.ui4;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/** Plays sound files. */
public class SoundPlayer {
    
    /** A map of clips for each sound URL. */
    private static Map<URL, Clip> clips = new HashMap<>();
    
    /** Plays the sound for the specified URL. */
    public static void play(URL url) {
        // One Clip is kept per URL and reused. A URL that failed to load is not stored and is
        // tried again on the next call.
        Clip clip = clips.get(url);
        
        if (clip == null) {
            Clip newClip = null;
            try (AudioInputStream stream = AudioSystem.getAudioInputStream(url)) {
                newClip = AudioSystem.getClip();
                // Opening the clip reads the audio data, so the stream can be closed when the try
                // block ends.
                newClip.open(stream);
                
                clips.put(url, newClip);
                clip = newClip;
            } catch (Exception e) {
                if (newClip != null) newClip.close();
                clip = null;
            }
        }
        
        if (clip != null) {
            // Replaying a clip that is still running restarts it from the beginning rather than
            // overlapping a second copy.
            clip.setFramePosition(0); // rewind to beginning
            clip.start(); // start playing
        }
    }
    
}
