/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

/** Thrown by a handler to answer with nFlag (0 unless given) and the message as strError. */
public class Fail extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int flag;

	public Fail(String message) {
		this(0, message);
	}

	public Fail(int flag, String message) {
		super(message);
		this.flag = flag;
	}

	Reply reply() {
		return Reply.flag(flag, getMessage());
	}
}
