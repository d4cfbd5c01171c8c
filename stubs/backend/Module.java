/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

/** One API module (User, Setting, ...): registers its calls with the server. */
public interface Module {
	void register(ReplacementServer s);
}
