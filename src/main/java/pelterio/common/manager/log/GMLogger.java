package pelterio.common.manager.log;

/**
 * Class to manage logs thanks a processor that can be set or unset
 * 
 *
 */
public class GMLogger {
  /** Instance of singleton */
  private static GMLogger INSTANCE;

  /**
   * Get instance of singleton
   * 
   * @return Instance of singleton
   */
  public static GMLogger getInstance() {
    // Created lazily on the first call; every later caller gets the same instance and so shares
    // one processor.
    if (INSTANCE == null) {
      INSTANCE = new GMLogger();
    }
    return INSTANCE;
  }

  /** Log processor to manage logs (save in a file...) */
  private GMLoggerProcessor processor;

  /**
   * Get logger processor
   * 
   * @return Logger processor
   */
  public GMLoggerProcessor getProcessor() {
    return processor;
  }

  /**
   * Set logger processor
   * 
   * @param processor Log processor to manage logs
   */
  public void setProcessor(final GMLoggerProcessor processor) {
    // Null is accepted and turns logging off: every write method checks for null first and then
    // does nothing. A new processor applies at once to every holder of the singleton.
    this.processor = processor;
  }

  /**
   * Write a message with level INFO
   * 
   * @param message Message to write
   */
  public void info(final String message) {
    // With no processor the message is dropped without error, so callers can log before any
    // processor is set.
    if (processor != null) {
      processor.info(message);
    }
  }

  /**
   * Write a message with level DEBUG
   * 
   * @param message Message to write
   */
  public void debug(final String message) {
    if (processor != null) {
      processor.debug(message);
    }
  }

  /**
   * Write a message with level WARNING
   * 
   * @param message Message to write
   */
  public void warn(final String message) {
    if (processor != null) {
      processor.warn(message);
    }
  }

  /**
   * Write a message with level WARNING (the exception is passed to the processor)
   * 
   * @param message Message to write
   * @param th Exception
   */
  public void warn(final String message, final Throwable th) {
    if (processor != null) {
      processor.warn(message, th);
    }
  }

  /**
   * Write a message with level ERROR
   * 
   * @param message Message to write
   */
  public void error(final String message) {
    if (processor != null) {
      processor.error(message);
    }
  }

  /**
   * Write a message with level ERROR (the exception is passed to the processor)
   * 
   * @param message Message to write
   * @param th Exception
   */
  public void error(final String message, final Throwable th) {
    if (processor != null) {
      processor.error(message, th);
    }
  }

  /**
   * Write a message with level FATAL
   * 
   * @param message Message to write
   */
  public void fatal(final String message) {
    if (processor != null) {
      processor.fatal(message);
    }
  }

  /**
   * Write a message with level FATAL (the exception is passed to the processor)
   * 
   * @param message Message to write
   * @param th Exception
   */
  public void fatal(final String message, final Throwable th) {
    if (processor != null) {
      processor.fatal(message, th);
    }
  }

}
