package at.evronix.pos.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out loggers over java.util.logging, named after the calling class; fatal is logged as
 * SEVERE and debug as FINE.
 */
public class LogManager {

  public static ILogger getLogger() {
    final Logger logger = Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
        .getCallerClass().getName());
    return new ILogger() {
      public void debug(String message) { logger.fine(message); }
      public void info(String message) { logger.info(message); }
      public void warn(String message) { logger.warning(message); }
      public void error(String message) { logger.severe(message); }
      public void fatal(String message) { logger.log(Level.SEVERE, "FATAL " + message); }
    };
  }
}
