package com.valtano.base;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.slf4j.LoggerFactory;

import com.valtano.utillog.Log;

/**
 * Makes loggers and applies the logging settings of the Logger preference page. The program logs
 * through slf4j bound to java.util.logging, so the settings go to the java.util.logging root
 * logger: its level (the logger content) and its one handler (the destination).
 */
public class LoggerSupport {
    private static final org.slf4j.Logger _log = LoggerFactory.getLogger(LoggerSupport.class);

    /** Keys of the Logger preference page in the editor's preference store. */
    public static final String CONTENT_KEY = "com.valtano.logger.content";
    public static final String DEST_KEY = "com.valtano.logger.dest";

    /** The destination that writes to the log file; any other goes to the console. */
    public static final String DEST_FILE = "file";
    public static final String LOG_FILE = "gui.log";

    /** A logger named after the class that calls this. */
    public static Log makeLogger() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new Log(LoggerFactory.getLogger(caller));
    }

    /**
     * Applies the logger content (a level name of logprops/logprops.txt: ERROR, WARN, INFO, DEBUG,
     * TRACE; INFO when unset) and destination (console, or file: LOG_FILE in the plug-in's state
     * folder of the workspace) stored in the editor's preferences.
     */
    public static void setupLogging(AppEditor editor) {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(editor.getPluginId());
        Level level = toLevel(prefs.get(CONTENT_KEY, "INFO"));
        Handler handler = new ConsoleHandler();
        if (DEST_FILE.equals(prefs.get(DEST_KEY, ""))) {
            String path = Platform.getStateLocation(Platform.getBundle(editor.getPluginId()))
                .append(LOG_FILE).toOSString();
            try {
                handler = new FileHandler(path, true);
            }
            catch (IOException e) {
                _log.error("Cannot write the log file " + path + "; logging to the console", e);
            }
        }
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(level);

        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
            h.close();
        }
        root.addHandler(handler);
        root.setLevel(level);
        _log.info("Logging at " + level + " to " + (handler instanceof FileHandler ? "the log file" : "the console"));
    }

    /** The java.util.logging level of an slf4j level name; INFO for an unknown one. */
    static Level toLevel(String content) {
        switch (content.trim().toUpperCase()) {
            case "ERROR":
                return Level.SEVERE;
            case "WARN":
                return Level.WARNING;
            case "DEBUG":
                return Level.FINE;
            case "TRACE":
                return Level.FINEST;
            default:
                return Level.INFO;
        }
    }
}
