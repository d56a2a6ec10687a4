/*
 * Checks that GMLogger hands each warn, error and fatal call, with its throwable, and each info
 * call to the processor set on it. A recording processor turns each call into one line of text.
 * Once the processor is set to null, calls are dropped without an exception.
 */
package pelterio.common.manager.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GMLoggerTest {

    @Test
    public void warningsErrorsAndFatalsHandTheirThrowableToTheProcessor() {
        final List<String> lines = new ArrayList<>();
        GMLogger logger = new GMLogger();
        // Each overridden method writes a letter, the message and the throwable's message, so the
        // order of the calls and each throwable show in one string.
        logger.setProcessor(new GMSystemLoggerProcessor() {
            @Override public void warn(String message, Throwable th) { lines.add("W " + message + " " + th.getMessage()); }
            @Override public void error(String message, Throwable th) { lines.add("E " + message + " " + th.getMessage()); }
            @Override public void fatal(String message, Throwable th) { lines.add("F " + message + " " + th.getMessage()); }
            @Override public void info(String message) { lines.add("I " + message); }
        });
        logger.warn("w", new IllegalStateException("a"));
        logger.error("e", new IllegalStateException("b"));
        logger.fatal("f", new IllegalStateException("c"));
        logger.info("i");
        // After the processor is cleared, the error call must neither throw nor reach the old
        // processor, so only four lines are recorded.
        logger.setProcessor(null);
        logger.error("dropped");
        assertEquals("[W w a, E e b, F f c, I i]", lines.toString());
    }
}
