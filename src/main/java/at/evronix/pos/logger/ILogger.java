package at.evronix.pos.logger;

/**
 * The logging calls the library makes, one per level.
 */
public interface ILogger {

  void debug(String message);

  void info(String message);

  void warn(String message);

  void error(String message);

  void fatal(String message);
}
