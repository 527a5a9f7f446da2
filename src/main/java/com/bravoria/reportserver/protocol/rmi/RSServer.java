/*
 * Starts the RMI report server. It loads the configuration from the ini path given as the only
 * argument, or else from the working directory, and applies its log level. It then asks
 * ServerHelper for a free port, stores that port in the configuration, builds RSImpl from it and
 * binds it in a new registry on that port. Checked failures are logged rather than rethrown.
 */
package com.bravoria.reportserver.protocol.rmi;

import com.bravoria.reportserver.RSConfigProperties;
import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSLogger;

import java.rmi.RemoteException;

import org.apache.log4j.Category;

/**
 * This creates an instance of the RSImpl class and binds it in the registry
 * as RMI ready instance.
 */

public class RSServer {
    /**
     * Stays null if startup fails before RSImpl is built.
     */
    protected static RSImpl reportServer;
    /**
     * Starts the server.
     * @param args Optionally the path of the ini file.
     */
    public static void startServer(String[] args) {

        Category log = RSLogger.getRequestProcessLogger();
        try {
            RSConfigProperties configProperties = null;

            // Only a count of exactly one is read as an ini path; zero or several arguments fall
            // back to user.dir, and extra arguments are ignored.
            if(args.length == 1) {
                configProperties = new RSConfigProperties(args[0]);
            } else {
                configProperties = new RSConfigProperties(
                    System.getProperty("user.dir"));
            }

            int iLogLevel = configProperties.getLogLevel();
            // The level is set before the debug checks below, so they follow the configured level.
            RSLogger.setLevel(iLogLevel);

            if(log.isDebugEnabled()) {
                String argsValue = ""; //NOTRANS
                int i;
            
                // For example, args {"a.ini"} yields "[0] - a.ini ".
                for( i=0; i<args.length; i++) {
                    argsValue = argsValue + "[" + String.valueOf(i) + //NOTRANS
                        "] - " + args[i] + " "; //NOTRANS
                }            

                log.debug("Method Parameters : " +//NOTRANS
                    "argCounts = " + args.length + ", argValue =" + argsValue);//NOTRANS

            }

            if(args.length == 1) {
                if(log.isDebugEnabled()) {
                    log.debug("  Getting ini file path from the command line"+//NOTRANS
                          " - Path : " + args[0]);//NOTRANS
                }
            } else {
                if(log.isDebugEnabled()) {
                    log.debug("  Getting ini file path from system command "+//NOTRANS
                       "- Path  : " + System.getProperty("user.dir"));//NOTRANS
                }
            }

            ServerHelper helper = new ServerHelper();
            int portNo = helper.getPortNo();

            // The port is recorded before RSImpl is built, so the configuration it receives
            // carries the registry's port.
            configProperties.setPortNo(String.valueOf(portNo));

            reportServer = new RSImpl(configProperties);
            helper.connect(reportServer);
        } catch(RSException rs) {
            log.error(rs.getMessage());
        } catch(RemoteException re) {
            log.error(re.getMessage());
        }
    }

    public static void main(String[] args) {
        startServer(args);
    }
}
