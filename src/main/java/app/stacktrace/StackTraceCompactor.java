package app.stacktrace;

import java.util.HashMap;
import java.util.Map;

/**
 * Performs a simple compaction of repeated frames in a stack trace, shortened representation of looped code calls.
 * <p/>
 * It removes repeated sequences of one or more frames. A maximum number of repeated sequences to keep can be set.
 */
public class StackTraceCompactor implements StackTraceFilter {
    private final int maxRepeats;

    /**
     * Creates an instance that will compact all repeated frame sequences.
     */
    public StackTraceCompactor() {
        // With 1, only the first run of a loop survives and every repeat is dropped.
        this(1);
    }

    /**
     * Creates an instance that will compact all repeated frame sequences, except the first maxAllowedReps sets of
     * them.
     *
     * @param maxAllowedReps Count in order to NOT compact.
     */
    public StackTraceCompactor(int maxAllowedReps) {
        maxRepeats = maxAllowedReps;
    }

    /**
     * True when the run from secondStart repeats the run between firstStart and secondStart; a
     * repeat that would pass the array end never matches.
     */
    private static boolean sequencesMatch(StackTraceElement[] frames, int firstStart, int secondStart) {
        int length = secondStart - firstStart;
        if (secondStart + length > frames.length)
            return false;

        for (int i = 0; i < length; i++) {
            if (!frames[firstStart + i].equals(frames[secondStart + i]))
                return false;
        }

        return true;
    }

    /**
     * Example with maxRepeated 1: A B A B A B C becomes A B C; with 2 it becomes A B A B C.
     */
    private static StackTraceElement[] removeRepeatedFrames(StackTraceElement[] frames, int maxRepeated) {
        Map<StackTraceElement, Integer> lastSeen = new HashMap<>();
        StackTraceElement[] filtered = new StackTraceElement[frames.length];
        int filteredCount = 0;
        int repeats = 1;

        for (int i = 0; i < frames.length; ++i) {
            StackTraceElement frame = frames[i];
            Integer lastSeenPos = lastSeen.get(frame);

            if (lastSeenPos != null) {
                // We seem to have seen this frame before - are they sequences the same?
                boolean sequenceSame = sequencesMatch(frames, lastSeenPos, i);
                if (sequenceSame) {
                    // Skip the looped frames
                    int loopLength = i - lastSeenPos;
                    if (repeats < maxRepeated) {
                        System.arraycopy(frames, i, filtered, filteredCount, loopLength);
                        filteredCount += loopLength;
                        repeats++;
                    }

                    lastSeen.put(frame, i);
                    // Minus one because ++i also runs, landing on the frame after the skipped run.
                    i += loopLength - 1;
                    continue;
                }
            }

            // A new frame to be added
            filtered[filteredCount++] = frames[i];
            lastSeen.put(frame, i);
            repeats = 1;
        }

        // Do a compact
        StackTraceElement[] filteredFinal = new StackTraceElement[filteredCount];
        System.arraycopy(filtered, 0, filteredFinal, 0, filteredCount);

        return filteredFinal;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] frames) {
        StackTraceElement[] filtered = removeRepeatedFrames(frames, maxRepeats);
        // The caller's own array comes back when nothing was removed.
        return filtered.length < frames.length ? filtered : frames;
    }
}
