package unnamed;

/**
 * Diagnostic log. Trace, debug and info lines are printed only while enabled (the debug
 * setting); warnings and errors always go to the error stream.
 */
public final class Log {

	public static boolean enabled = false;

	private Log() {
	}

	public static void write(String s) {
		if (enabled) {
			System.out.println(s);
		}
	}

	public static void debug(String s) {
		write("DEBUG " + s);
	}

	public static void info(String s) {
		write("INFO " + s);
	}

	public static void warn(String s) {
		System.err.println("WARN " + s);
	}

	public static void error(String s) {
		System.err.println("ERROR " + s);
	}
}
