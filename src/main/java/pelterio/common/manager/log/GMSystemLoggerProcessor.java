/*
 * Prints each message with its level name in front: INFO, DEBUG and WARN go to standard output,
 * while ERROR and FATAL go to standard error. The variants that take a Throwable print the message
 * first and then call printStackTrace, which writes to standard error, so a warning's text and its
 * trace end up on different streams.
 */
package pelterio.common.manager.log;

/**
 * Log processor to write logs to the system output and error streams
 * 
 *
 */
public class GMSystemLoggerProcessor implements GMLoggerProcessor {

  @Override
  public void info(final String message) {
    System.out.println("INFO - " + message);
  }

  @Override
  public void debug(final String message) {
    System.out.println("DEBUG - " + message);
  }

  @Override
  public void warn(final String message) {
    System.out.println("WARN - " + message);
  }

  @Override
  public void warn(final String message, final Throwable th) {
    System.out.println("WARN - " + message);
    // th must not be null, or this throws NullPointerException after the message line is printed.
    th.printStackTrace();
  }

  @Override
  public void error(final String message) {
    System.err.println("ERROR - " + message);
  }

  @Override
  public void error(final String message, final Throwable th) {
    System.err.println("ERROR - " + message);
    th.printStackTrace();
  }

  @Override
  public void fatal(final String message) {
    System.err.println("FATAL - " + message);
  }

  @Override
  public void fatal(final String message, final Throwable th) {
    System.err.println("FATAL - " + message);
    th.printStackTrace();
  }

}
