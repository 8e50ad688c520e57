/*
 * Stand-in for a sound card, for machines that have none. MicroEmulator plays audio/midi through
 * Java Sound's sequencer and software synthesizer, which open a SourceDataLine; this provider's
 * mixer gives one that accepts the samples and discards them at the format's rate. It is on the
 * test and start classpath only, never in the MIDlet jar.
 */
package silentaudio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent output", "Tarot stand-in", "Discards all sound", "1.0") {
    };
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[0],
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO)
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        return new SilentMixer();
    }

    /** Shared by the mixer and its lines: open state, listeners and controls, all empty. */
    abstract static class SilentLine implements Line {
        boolean open;

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }

        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events reach them, unlike Java
         * Sound lines, which send these events.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class SilentMixer extends SilentLine implements Mixer {
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { LINE };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("only a SourceDataLine: " + info);
            return new SilentOutput();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Takes samples as fast as a sound card would play them, and drops them. */
    static final class SilentOutput extends SilentLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize;
        private boolean running;
        private long frames;

        public Line.Info getLineInfo() {
            return LINE;
        }

        public void open() throws LineUnavailableException {
            open(format);
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        /** Without a size, the buffer holds half a second. */
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize() / 2;
            open = true;
        }

        public int write(byte[] data, int offset, int length) {
            // A length that is not a whole number of frames is cut down here instead of raising
            // IllegalArgumentException as SourceDataLine requires: with 4-byte frames at 44100 Hz,
            // 17642 bytes give 4410 frames, a 100 ms sleep and 17640 returned.
            int count = length / format.getFrameSize();
            try {
                Thread.sleep(count * 1000L / (long) format.getFrameRate());
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            frames += count;
            return count * format.getFrameSize();
        }

        /**
         * Returns at once, where a real line blocks until queued data has played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always reports the whole buffer free, where a real line reports only the space not yet
         * filled.
         */
        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return frames * 1000000L / (long) format.getFrameRate();
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
