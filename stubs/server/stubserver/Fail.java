// Part of the stand-in for the app's backend (stubs/server): an error answer, {"ret":<ret>,"msg":<msg>}.
package stubserver;

public class Fail extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Generic error. */
	public static final int ERROR = 1;
	/** The request names no known user. */
	public static final int NOT_LOGGED_IN = 2;
	/** Not enough coins (the app's code checks this id). */
	public static final int NO_COINS = 10000;

	public final int ret;

	public Fail(String msg) {
		this(ERROR, msg);
	}

	public Fail(int ret, String msg) {
		super(msg);
		this.ret = ret;
	}
}
