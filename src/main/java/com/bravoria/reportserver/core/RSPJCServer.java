/*
 * Registers this report server with the PJC web service. getURLString builds a registration URL
 * from the configured protocol, server name and virtual directory plus the local host name and
 * port. sendRMIPortToPJCServer opens that URL, reads the first line of the reply, and reports
 * success only when that line is "ok". Unknown-host, malformed-URL and I/O failures are logged and
 * turned into false rather than thrown, so RSController can retry later.
 */
package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

/**
 * This class is responsible for communicating RMI Port number of Report Sever
 * to PJC Web Service. 
 */
class RSPJCServer
{
    /**
     * Query path placed after the virtual directory; the constants below are the parameter
     * prefixes, joined with '&'.
     */
    private static final String PJC_CONNECT_STR = "/main?USE_CASE=registerAgent";
    private static final String AGENT_NAME= "agent_name=";
    private static final String AGENT_HOST="agent_host=";
    private static final String AGENT_PORT="agent_port=";
    private static final String ACTION = "action=register_agent";
    private static final String USER = "USER=";
    private static final String PASSWORD = "PASSWORD=";
    
    /**
     * Compared with compareTo, so the match is exact and case-sensitive.
     */
    private static final String PJC_SERVER_RETURN_VALUE = "ok";
    
    public static String getURLString(String pjcProtocol, String pjcServerName, long portNo, String pjcServerVirtualDir) throws RSException
    {
        String amp="&";
                        
        try 
        {
            // try to creat ethe urlString from the given host&port.
            InetAddress localMachine = InetAddress.getLocalHost();
            // The same local host name fills both agent_name and agent_host.
            String hostName = localMachine.getHostName();
            String helperStr = pjcProtocol+':'+"//"+pjcServerName+'/'+pjcServerVirtualDir+PJC_CONNECT_STR+ amp
                    + AGENT_NAME+hostName + amp + AGENT_HOST+hostName
                    + amp + AGENT_PORT+String.valueOf(portNo) + amp
                    + ACTION        + amp
                    + USER          + "PJC_USER_PLACEHOLDER" + amp 
                    + PASSWORD      + "PJC_PASSWORD_PLACEHOLDER";
            
            return helperStr;
        }
        catch (UnknownHostException uhe) 
        {
            // Wrapped so that sendRMIPortToPJCServer catches it together with its other failures.
            throw new RSException(uhe);
        }           
    }
    
    /** 
     * Send the RMI port to PJC so RSE can connect using the returned RMI port.
     * @return true if successfully sent the Port.
     */
    public static boolean sendRMIPortToPJCServer(String protocol, String pjcServerName, long portNo, String pjcServerVirtualDir){
        // Stays false on every path except a reply of exactly "ok".
        boolean connFlag=false;
        Category log = RSLogger.getRequestProcessLogger();
        InputStream connectionStream = null;
        try 
        {
            if(log.isDebugEnabled()){
                log.debug("Parameters :  ServerName="+pjcServerName+", portNo="+String.valueOf(portNo) + ", pjcServerVirtualDir="+pjcServerVirtualDir);
                }
            String urlStr = getURLString(protocol,pjcServerName,portNo,pjcServerVirtualDir);
            
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDefaultUseCaches(false);
            // Opens the connection and sends the request; all parameters travel in the URL query.
            connectionStream = connection.getInputStream();    
            InputStreamReader connectionStreamReader = new InputStreamReader(connectionStream);
            BufferedReader connectionStreamBufferedReader = new BufferedReader(connectionStreamReader);

            // Only the first line counts; null means the server sent an empty reply.
            String pjcServerReturnValue = connectionStreamBufferedReader.readLine();

            if(log.isDebugEnabled()){
                if(pjcServerReturnValue==null){
                    log.debug("  PJC server returned value - "+"Nothing");
                }
                else{
                    log.debug("  PJC server returned value - "+pjcServerReturnValue);
                }
            }
            
            if ((pjcServerReturnValue!=null) && (pjcServerReturnValue.compareTo(PJC_SERVER_RETURN_VALUE)==0))
            {
                    connFlag=true;
                    if(log.isInfoEnabled())
                        log.info("ReportServer has successfully connected to PJC Server");
            }
            else
            {
                if(log.isInfoEnabled())
                    log.info("ReportServer can't connect to PJC Server");
            }
            // An exception thrown earlier skips these closes; the finally block still closes the
            // raw stream.
            connectionStreamBufferedReader.close();
            connectionStreamReader.close();
            connectionStream.close();  
        }

        catch (MalformedURLException murle){
            log.error(murle.getMessage());
        }
        catch (IOException ioe){
            log.error(ioe.getMessage());
        }      
        catch (RSException rse){
            log.error(rse.getMessage());
        }
        finally
        {
            // Closes the stream also when reading the answer failed.
            try
            {
                if (connectionStream != null)
                    connectionStream.close();
            }
            catch (IOException ioe){
            }
        }
        
        // On false, connectToPJCServer starts a monitor that calls this again every
        // PJCServerTimeOutInterval until it returns true.
        return connFlag;
    }
}
