package pelterio.common.manager.log;

/**
 * Interface that represents a log processor to manage logs (save in a file...)
 * 
 *
 */
public interface GMLoggerProcessor {

  /**
   * Write a message with level INFO
   * 
   * @param message Message to write
   */
  public void info(final String message);

  /**
   * Write a message with level DEBUG
   * 
   * @param message Message to write
   */
  public void debug(final String message);

  /**
   * Write a message with level WARNING
   * 
   * @param message Message to write
   */
  public void warn(final String message);

  /**
   * Write a message with level WARNING and an exception
   * 
   * @param message Message to write
   * @param th Exception to write
   */
  public void warn(final String message, final Throwable th);

  /**
   * Write a message with level ERROR
   * 
   * @param message Message to write
   */
  public void error(final String message);

  /**
   * Write a message with level ERROR and an exception
   * 
   * @param message Message to write
   * @param th Exception to write
   */
  public void error(final String message, final Throwable th);

  /**
   * Write a message with level FATAL
   * 
   * @param message Message to write
   */
  public void fatal(final String message);

  /**
   * Write a message with level FATAL and an exception
   * 
   * @param message Message to write
   * @param th Exception to write
   */
  public void fatal(final String message, final Throwable th);
}
