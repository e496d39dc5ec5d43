/*
 * Wraps a log4j logger and indents debug output per thread so that nested start and end calls show
 * depth. The width lives in a thread-local Indent: start logs and then adds four, while the end
 * methods subtract four, never below zero, before logging. debug prefixes that many characters
 * from the shared spaces string. The static arrows flag chooses whether start and end messages
 * carry --> and <-- markers; info and error are not indented.
 */
package com.pribevio.rbloois.logging;

public class Logger {

    private static final Logger myLogger;
    protected static String spaces = "";
    protected static ThreadLocal<Indent> indent = new ThreadLocal<Indent>() {
        @Override
        protected Indent initialValue() {
            return new Indent();
        }
    };
    protected static boolean arrows = true;
    protected org.apache.log4j.Logger logger;

    static {
        myLogger = new Logger(Logger.class);
    }

    public Logger(String logger) {
        this.logger = org.apache.log4j.Logger.getLogger(logger);
    }

    public Logger( Class<?> logger) {
        this(logger.getName());
    }

    public void start(String message) {
        if (arrows) {
            debug("--> " + message);
        } else {
            debug(message);
        }
        int indent = Logger.indent.get().get();
        indent += 4;
        // Since each start adds only four, growing by one block whenever the width exceeds the
        // string keeps the substring in debug in range.
        if (spaces.length() < indent) {
            spaces += "                                                                ";
        }
        Logger.indent.get().set(indent);
    }

    public void end() {
        int indent = Logger.indent.get().get();
        indent -= 4;
        // Clamped so that an extra end cannot drive the width negative and break the substring in
        // debug.
        if (indent < 0) {
            indent = 0;
        }
        Logger.indent.get().set(indent);
        if (arrows) {
            debug("<--");
        }
    }

    public void end(String message) {
        int indent = Logger.indent.get().get();
        indent -= 4;
        if (indent < 0) {
            indent = 0;
        }
        Logger.indent.get().set(indent);
        if (arrows) {
            debug("<-- " + message);
        } else {
            debug(message);
        }
    }

    public void debug(String message) {
        int indent = Logger.indent.get().get();
        logger.debug(spaces.substring(0, indent) + message);
    }
    
    /**
     * Resets only the calling thread's indentation.
     */
    public static void reset() {
        myLogger.debug("reset");
        Indent indent = Logger.indent.get();
        indent.set(0);   
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    public static void setArrows(boolean arrows) {
        Logger.arrows = arrows;
    }

}
