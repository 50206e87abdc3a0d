/*
 * Stand-in for MMAPI's javax.microedition.media.Manager, written for this project because
 * MicroEmulator 2.0.4's MIDI player returns null from getControls(), so the game cannot find
 * its VolumeControl. It replaces only MicroEmulator's Manager class; Player, Control,
 * VolumeControl and MediaException are still MicroEmulator's. It must come ahead of the
 * microemulator jar on the class path (see StandInMidiPlayer for the player it returns).
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates players. Only the member the game calls is here.
 */
public final class Manager {

    private Manager() {
    }

    /**
     * Creates an unrealized player for the given stream. Only "audio/midi" is supported. The
     * stream is read to its end here; the MIDI data is parsed when the player is realized.
     *
     * @param stream the media data
     * @param type the content type; only "audio/midi" is supported
     * @return a new player in the UNREALIZED state
     * @throws IllegalArgumentException if stream is null
     * @throws IOException if the stream cannot be read
     * @throws MediaException if the type is not supported
     */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        // A null type throws here, whereas MMAPI's Manager tries to work out the type from the
        // data.
        if (!"audio/midi".equals(type) && !"audio/mid".equals(type)) {
            throw new MediaException("unsupported content type: " + type);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new StandInMidiPlayer(bytes.toByteArray());
    }
}
