package app.stacktrace;

/**
 * Rewrites a stack trace's frames, e.g. to shorten it; returns the frames to keep.
 */
public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] frames);
}
