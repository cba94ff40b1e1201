/*
 * Contract for checking that the caller runs on the server's main thread.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

public interface MainThreadGuard {
	void requireMainThread();
}
