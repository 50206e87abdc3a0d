/*
 * Stand-in for an MMAPI MIDI Player, written for this project because MicroEmulator 2.0.4's
 * MIDI player returns null from getControls(), so the game cannot find its VolumeControl.
 * This player's getControls() holds its VolumeControl. It plays through javax.sound.midi where
 * the machine has a MIDI synthesizer; where it has none, realize() throws MediaException.
 * Returned by the stand-in Manager; not part of the MMAPI API itself.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Synthesizer;

/**
 * A MIDI player over javax.sound.midi. Unlike the MMAPI specification, getControls() and
 * getControl() also answer in the UNREALIZED state, because the game asks for the
 * VolumeControl even when realize() has failed.
 */
final class StandInMidiPlayer implements Player {

    private final byte[] data;
    private final Volume volume = new Volume();
    private int state = UNREALIZED;
    private int loopCount = 1;
    private Synthesizer synthesizer;
    private Sequencer sequencer;

    StandInMidiPlayer(byte[] data) {
        this.data = data;
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state != UNREALIZED) {
            return;
        }
        try {
            Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
            synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            sequencer.setSequence(sequence);
        } catch (Exception e) {
            release();
            throw new MediaException("cannot realize MIDI player: " + e);
        }
        state = REALIZED;
        applyLoopCount();
        volume.apply();
    }

    public synchronized void prefetch() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            realize();
        }
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        checkNotClosed();
        if (getState() == STARTED) {
            return;
        }
        prefetch();
        if (sequencer.getTickPosition() >= sequencer.getTickLength()) {
            sequencer.setTickPosition(0);
        }
        sequencer.start();
        state = STARTED;
    }

    public synchronized void stop() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            sequencer.stop();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        checkNotClosed();
        if (state == STARTED) {
            sequencer.stop();
            state = PREFETCHED;
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        release();
        state = CLOSED;
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is unrealized");
        }
        sequencer.setMicrosecondPosition(Math.max(0, now));
        return sequencer.getMicrosecondPosition();
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondPosition();
    }

    /**
     * Returns the state; a STARTED player whose sequence has played to its end reports
     * PREFETCHED.
     */
    public synchronized int getState() {
        if (state == STARTED && !sequencer.isRunning()) {
            state = PREFETCHED;
        }
        return state;
    }

    public synchronized long getDuration() {
        checkNotClosed();
        return sequencer == null ? TIME_UNKNOWN : sequencer.getMicrosecondLength();
    }

    public String getContentType() {
        checkNotClosed();
        return "audio/midi";
    }

    /**
     * Sets how many times the media plays: -1 plays forever, n > 0 plays n times.
     */
    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (state == STARTED) {
            throw new IllegalStateException("player is started");
        }
        loopCount = count;
        applyLoopCount();
    }

    /**
     * Listeners are ignored, so no events are ever sent, unlike an MMAPI Player, which delivers
     * events such as END_OF_MEDIA to them.
     */
    public void addPlayerListener(PlayerListener playerListener) {
        checkNotClosed();
    }

    public void removePlayerListener(PlayerListener playerListener) {
        checkNotClosed();
    }

    public Control[] getControls() {
        checkNotClosed();
        return new Control[] {volume};
    }

    public Control getControl(String controlType) {
        checkNotClosed();
        if ("VolumeControl".equals(controlType)
                || "javax.microedition.media.control.VolumeControl".equals(controlType)) {
            return volume;
        }
        return null;
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player is closed");
        }
    }

    private void applyLoopCount() {
        if (sequencer != null) {
            sequencer.setLoopCount(loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
        }
    }

    private void release() {
        if (sequencer != null) {
            sequencer.close();
            sequencer = null;
        }
        if (synthesizer != null) {
            synthesizer.close();
            synthesizer = null;
        }
    }

    /** Volume 0-100, sent to the synthesizer as a GM master volume message. */
    private final class Volume implements VolumeControl {
        private int level = 100;
        private boolean muted;

        public int setLevel(int newLevel) {
            synchronized (StandInMidiPlayer.this) {
                level = Math.max(0, Math.min(100, newLevel));
                apply();
                return level;
            }
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            synchronized (StandInMidiPlayer.this) {
                muted = mute;
                apply();
            }
        }

        public boolean isMuted() {
            return muted;
        }

        void apply() {
            if (synthesizer == null) {
                return;
            }
            int value = muted ? 0 : level * 16383 / 100;
            byte[] message = {(byte) 0xF0, 0x7F, 0x7F, 0x04, 0x01,
                    (byte) (value & 0x7F), (byte) (value >> 7), (byte) 0xF7};
            try {
                Receiver receiver = synthesizer.getReceiver();
                receiver.send(new SysexMessage(message, message.length), -1);
            } catch (Exception e) {
                // Volume is best effort; a synthesizer without a receiver keeps its volume.
            }
        }
    }
}
