/*
 * Synchronized flags that allow one pass at a time: tryBegin claims the gate and finish releases
 * it. Once stop is called, every later tryBegin returns false, but a pass already running is not
 * cut short.
 */
package tr.pelrodor.vanillaCables.application.transport;

/** Prevents overlapping transport passes while allowing safe and idempotent shutdown. */
public final class PassGate {
    private boolean inFlight;
    private boolean stopped;

    public synchronized boolean tryBegin() {
        if (stopped || inFlight) {
            return false;
        }
        inFlight = true;
        return true;
    }

    public synchronized void finish() {
        inFlight = false;
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized boolean stopped() {
        return stopped;
    }
}
