package com.valtano.utillog;

import org.slf4j.Logger;

/**
 * The logger that LoggerSupport.makeLogger gives a class: the slf4j logger named after it.
 */
public class Log {
    public final Logger _logger;

    public Log(Logger logger) {
        _logger = logger;
    }
}
