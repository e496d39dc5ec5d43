/*
 * JUnit helper appender. attach raises a named log4j logger to DEBUG and registers a new instance
 * on it; from then on each event's rendered message is appended to lines in arrival order. No
 * layout is needed because only the raw message text is kept.
 */
package com.pribevio.rbloois;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test helper: collects the messages logged to one log4j logger, at debug and above.
 */
public class LogCapture extends AppenderSkeleton {

    public final List<String> lines = new ArrayList<String>();

    public static LogCapture attach(String loggerName) {
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(Level.DEBUG);
        LogCapture capture = new LogCapture();
        logger.addAppender(capture);
        return capture;
    }

    protected void append(LoggingEvent event) {
        lines.add(event.getRenderedMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
