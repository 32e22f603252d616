package at.evronix.helper;

/**
 * VERSION is a compile-time constant that other classes inline, so changing it means recompiling
 * them.
 */
public class JavaAPIConfig {

	/**
	 * The current version of the java api.
	 */
	public static final String VERSION = "1.4.11";

}
