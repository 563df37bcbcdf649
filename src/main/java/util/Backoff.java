package util;

/**
 * Exponential backoff: the first delay is initialDelayMs, each next one factor times longer, never
 * more than maxDelayMs. reset() starts again from the first delay.
 */
public class Backoff {
    private final long initialDelayMs;
    private final float factor;
    private final long maxDelayMs;
    private long nextDelayMs;

    public Backoff(long initialDelayMs, float factor, long maxDelayMs) {
        this.initialDelayMs = initialDelayMs;
        this.factor = factor;
        this.maxDelayMs = maxDelayMs;
        this.nextDelayMs = initialDelayMs;
    }

    public synchronized long nextDelay() {
        long delay = nextDelayMs;
        nextDelayMs = Math.min(maxDelayMs, (long) (nextDelayMs * factor));
        return delay;
    }

    public synchronized void reset() {
        nextDelayMs = initialDelayMs;
    }
}
