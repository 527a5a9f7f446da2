package com.bravoria.reportserver;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * The Report Server logs, written to the console. Both categories follow
 * the LogLevel setting: 0 errors, 1 warnings, 2 information, 3 or more debug.
 */
public class RSLogger
{
    static final String LOGGER_NAME            = "com.bravoria.reportserver";
    static final String REQUEST_QUEUE_LOGGER   = LOGGER_NAME + ".RequestQueue";
    static final String REQUEST_PROCESS_LOGGER = LOGGER_NAME + ".RequestProcess";
    
    static
    {
        BasicConfigurator.configure();
        setLevel(RSConfigProperties.DEFAULT_LOG_LEVEL);
    }
    
    private RSLogger()
    {
    }
    
    public static Category getRequestQueueLogger()
    {
        return Category.getInstance(REQUEST_QUEUE_LOGGER);
    }
    
    public static Category getRequestProcessLogger()
    {
        return Category.getInstance(REQUEST_PROCESS_LOGGER);
    }
    
    /**
     * Sets the level of both categories from the LogLevel setting.
     */
    public static void setLevel(int logLevel)
    {
        Level level = Level.ERROR;
        if( logLevel == 1 )
        {
            level = Level.WARN;
        }
        else if( logLevel == 2 )
        {
            level = Level.INFO;
        }
        else if( logLevel >= 3 )
        {
            level = Level.DEBUG;
        }
        Category.getInstance(LOGGER_NAME).setLevel(level);
    }
}
