package com.bravoria.reportserver;

import com.bravoria.reportserver.RSException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class loads, maintains and provides access methods to 
 * Report Server configuration parameters. 
 * The configuration parameters are stored in the "reportserver.ini" file.
 */

public class RSConfigProperties
{
    private Properties configProperties;
    
    private String configFileDirectory;
    
    /**
     * The RMI port set by RSServer; not read from the INI file, so a reload keeps it.
     */
    private long portNo;
    
    /**
     * Base name only; the ".ini" extension is appended when the path is built in reLoad.
     */
    final static String INI_FILE_NAME       = "reportserver";
    
    final static String RSESESSION_TIME_INTERVAL = "SessionTimeInterval";
    
    final static String WORKING_DIRECTORY   = "WorkingDirectory";
    
    final static String PJC_SERVER_URL      = "PJCServerURL";
    final static String PJC_SERVER_PROTOCOL = "PJCServerProtocol";
    final static String PJC_SERVER_TIME_OUT_INTERVAL = "PJCServerTimeOutInterval";
    final static String CONFIG_FILE_CHANGE_MONITOR   = "ConfigFileChangeMonitor";
    
    final static String LOGGING             = "Logging";
    final static String LOG_LEVEL           = "LogLevel";
    final static String LOG_DIRECTORY       = "LogDirectory";
    
    final static String ENABLE_CACHE        = "EnableCache";
        
    final static int DEFAULT_TIME_INTERVAL  = 4000;
    final static String DEFAULT_URL         = "localhost\\projectconsole";
    final static String DEFAULT_WORKING_DIR = "";
    final static String DEFAULT_LOG_DIR     = "";
    final static int DEFAULT_LOG_LEVEL      = 0;    
    final static boolean DEFAULT_CACHE     = false;
    final static String DEFAULT_PROTOCOL    = "http";
    final static long DEFAULT_PJC_SERVER_TIME_OUT_INTERVAL = 60000;
    final static long DEFAULT_CONFIG_FILE_CHANGE_MONITOR   = 60000;
    
    /**
     * This is the constructor responsible for loading parameters from INI file.
     * 
     * @param configFileDirectory Location of the directory containing INI file. 
     * 
     * @throws RSException
     */
    public RSConfigProperties(String configFileDirectory) throws RSException
    {
        this.configFileDirectory = configFileDirectory;
        reLoad();
    }
    
    /**
     * Reads the INI file given to the constructor again.
     * 
     * @throws RSException
     */
    public void reLoad() throws RSException
    {
        try 
        {
            // Joined with a backslash, so directory "C:\rs" gives "C:\rs\reportserver.ini".
            String configFileFullPath = 
                        configFileDirectory + "\\" + 
                        INI_FILE_NAME + ".ini"; 
                
            FileInputStream configFile = new FileInputStream(configFileFullPath);
                
                Properties properties = new Properties();
                try
                {
                    properties.load(configFile);
                }
                finally
                {
                    configFile.close();
                }
                configProperties = properties;
        }
        catch(IOException e)
        {
            // Any I/O failure while opening or reading, not only a missing file, is reported under
            // this one message key with the directory as argument.
            RSException rs = RSException.getRSException(e,
                                                        "CANNOT_FIND_REPORT_INI_FILE",
                                                        configFileDirectory);
            throw rs;
        }
    } 
    
    /**
     * This is a public method allowing other classes to read PJC Server URL. 
     * @return PJC Server URL for configuration purpuse.
     */
    public String getPJCServerURL()
    {
        // Keys match the INI entries case-sensitively; a missing entry falls back to the default
        // rather than failing.
        String serverURL = (String) configProperties.get(PJC_SERVER_URL); 
        if( serverURL == null )
        {
            serverURL = DEFAULT_URL;
        }
        return serverURL;
    }
    
    /**
     * The PJC Server name, the part of the PJC Server URL before its first '\'.
     */
    public String getPJCServerName()
    {
        String serverURL = getPJCServerURL();
        int separator = serverURL.indexOf('\\');
        if( separator < 0 )
        {
            return serverURL;
        }
        return serverURL.substring(0, separator);
    }
    
    /**
     * The PJC virtual root directory, the part of the PJC Server URL after its first '\'.
     */
    public String getPJCVirtualRootDir()
    {
        String serverURL = getPJCServerURL();
        int separator = serverURL.indexOf('\\');
        if( separator < 0 )
        {
            return "";
        }
        return serverURL.substring(separator + 1);
    }
    
    public String getPJCServerProtocol()
    {
        String protocol = (String) configProperties.get(PJC_SERVER_PROTOCOL);
        if( protocol == null )
        {
            protocol = DEFAULT_PROTOCOL;
        }
        return protocol;
    }
    
    /**
     * The interval in milliseconds between two attempts to connect to the PJC Server.
     */
    public long getPJCServerTimeOutInterval()
    {
        String timeOutInterval = (String) configProperties.get(PJC_SERVER_TIME_OUT_INTERVAL);
        if( timeOutInterval == null )
        {
            return DEFAULT_PJC_SERVER_TIME_OUT_INTERVAL;
        }
        return Long.parseLong(timeOutInterval);
    }
    
    /**
     * The interval in milliseconds between two reloads of the INI file.
     */
    public long getConfigFileChangeMonitor()
    {
        String monitorInterval = (String) configProperties.get(CONFIG_FILE_CHANGE_MONITOR);
        if( monitorInterval == null )
        {
            return DEFAULT_CONFIG_FILE_CHANGE_MONITOR;
        }
        return Long.parseLong(monitorInterval);
    }
    
    public void setPortNo(String portNo)
    {
        this.portNo = Long.parseLong(portNo);
    }
    
    public long getPortNo()
    {
        return portNo;
    }
    
    /**
     * This is a public method allowing other classes to read 
     * a working directory for the report server. 
     * The report server stores all the HTM template files in this directory.
     * 
     * @return Return a String containing valid working directory for the Report Server.
     */
    public String getWorkingDirectory()
    {
        String workingDir = (String) configProperties.get(WORKING_DIRECTORY);
        if( workingDir == null )
        {
            workingDir = DEFAULT_WORKING_DIR;
        }
        return workingDir;
    } 
    
    /**
     * Gets the directory to store the logs. 
     */
    public String getLogDirectory()
    {
        String logDir = (String) configProperties.get(LOG_DIRECTORY);
        if( logDir == null)
        {
            logDir = DEFAULT_LOG_DIR;
        }
        return logDir;
    } 
    
    /**
     * Gets the log level, default value is 0.
     */
    public int getLogLevel()
    {
        String logLevel = (String) configProperties.get(LOG_LEVEL);
        if( logLevel == null)
        {
            return DEFAULT_LOG_LEVEL ;
        }
        // A non-numeric LogLevel entry throws NumberFormatException instead of falling back to the
        // default.
        return Integer.parseInt(logLevel);
    } 
    
    /**
     * The time interval after which the RSE is closed. 
     * @return time interval
     */
    public long getRSESessionTimeInterval()
    {
        String sessionTimeInterval = (String) configProperties.get(RSESESSION_TIME_INTERVAL);
        if( sessionTimeInterval == null )
        {
            return DEFAULT_TIME_INTERVAL;
        }
        // Parsed as an int and then widened, so a value outside the int range throws
        // NumberFormatException.
        return Integer.parseInt(sessionTimeInterval);
    }
    
    public boolean isCacheEnabled()
    {
        String cacheEnable = (String) configProperties.get(ENABLE_CACHE);
        if( cacheEnable == null)
        {
            return DEFAULT_CACHE;
        }
        // Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or any other text
        // gives false.
        return Boolean.valueOf(cacheEnable).booleanValue();
    }
    
   
    public String toString()
    {       
        String str = "";
        
        Enumeration  propsEnum = configProperties.keys();
        
        while( propsEnum.hasMoreElements() )
        {
            String name = (String) propsEnum.nextElement();
            String value = (String) configProperties.get(name); 
            // Pairs are concatenated with no separator between them, and their order follows the
            // hash table, not the file.
            str = str + name + " = " + value ;
        }
        
        return str;
    }
}
