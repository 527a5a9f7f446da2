package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSLogger;
import com.bravoria.reportserver.RSResource;
import com.bravoria.rose.webpub.gen.XmlAgent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * This is the controller class responsible for:
 * <li>Managing request &  processing requests
 * <li>Controlling the RSE session timeout
 * <li>Connecting to PJC Server
 */
public class  RSController implements IReportServer
{
    /** Store all the request information. */
    RSProcessedRequest requests ;
    
    /** Queue of all the request. */
    RSQueue            requestQueue;
    
    /** XmlAgent for external access. **/
    XmlAgent           agent;
    
    /** Controller thread to process request. **/
    RSControllerThread controllerThread;
    
    /** Config properties. */
    com.bravoria.reportserver.RSConfigProperties configProperties;
    
    /**
     * Timer for connecting to the PJC server.
     */
    RSConnectionMointor pjcServerConnection;
    
    /** Timer that reloads the configuration; close cancels it. */
    Timer configFileMonitor;
    
    /**
     * Request handling and the controller thread log to two separate categories.
     */
    static Category log                   = RSLogger.getRequestQueueLogger();
    static Category controllerThreadLog   = RSLogger.getRequestProcessLogger();
    
    
    /**
     * This method is the constructor used for internal use only. 
     * This is used during the instantiation of RSControllerFactory. 
     * It starts the controller thread, connects to the PJC Server
     * and monitors the configuration for changes.
     * 
     * @param configProperties Config parameters.
     * @throws RSException
     */
    public RSController(com.bravoria.reportserver.RSConfigProperties configProperties) throws RSException
    {
        if(log.isDebugEnabled())
        {
            log.debug("Parameters(config Properties) : " +configProperties) ;
        }
     
        this.configProperties = configProperties;
        
        requests     = new RSProcessedRequest();        
        requestQueue = new RSQueue();
        
        // Started before connecting to the PJC server, so queued requests can run even while
        // registration is still being retried.
        controllerThread = new RSControllerThread();
        controllerThread.start();
        
        // Connect to the PJC Server, this reads all the config properties and does appropriate action.
        connectToPJCServer();
        
        // Runs last, once the fields the reload task uses are set.
        monitorConfigurationFileForChanges();
    }    
    
    /**
     * This is the is the same as processPage except
     *  requested images are regenerated even if they were saved in
     *  file system.
     */
    public void refreshPage(String artifactID, 
                            String requestID, 
                            String templateName, byte[] templateContent,
                            String userName, String password)
                            throws RSException
    {
        // getStatus and the controller thread dispatch on the request type.
        processPage(artifactID, requestID, templateName, templateContent, userName, password, RSRequest.REFRESH_REQUEST);   
    }
    
    /**
     * This is the same as processPage.
     */
    public void generatePage(String artifactID, 
                            String requestID, 
                            String templateName, byte[] templateContent,
                            String userName, String password)
                            throws RSException
    {
        processPage(artifactID, requestID, templateName, templateContent, userName, password, RSRequest.GENERATE_REQUEST);   
    }
    
    
    /**
     * Requesting Report Server.
     * It throws an exception if the given request already exists,
     * else adds the request to the request queue.
     * 
     * @param artifactID Object ID.
     * @param requestID  A String uniquely identiying this request.
     * @param templateName A String of template name (i.e. without the extension).
     * @param templateContent A byte array of template (i.e. *.htm file).
     * @param userName Name of the user currently using the Report server.
     * @param password User's password.
     * @param requesttype Type of the request.
     * @throws RSException
     */
    protected void processPage(String artifactID, 
                            String requestID, 
                            String templateName, byte[] templateContent,
                            String userName, String password,
                            short requesttype)
                            throws RSException
    {
        if(log.isDebugEnabled())
        {
            log.debug("Parameter - aritfact ID=" + artifactID + ", requestID=" + requestID + ", templateName=" + templateName);
            log.debug("RSController current status dump : " + this.toString());
        }
        
        // validate passed parameters
        validateParameters(artifactID,requestID,templateName,templateContent,userName,password);
        
         
        // check if request is in process or already valid
        RSRequestStatus requestStatus = getStatusEx(requestID);
        // Any known id, whether waiting, in process or completed but not yet collected, blocks
        // reuse until getStatus or cancel removes it.
        if ( requestStatus != RSRequestStatus.INVALID_REQUEST)
        {
            RSException rs = RSException.getRSException("REQUEST_ALREADY_INPROCESS", requestID);
            log.error(RSResource.getMessage("REQUEST_ALREADY_INPROCESS"));
            throw rs;
        }
        
        // Store template file in request ID directory.

        String workingDirectory = configProperties.getWorkingDirectory();
        
        // Example: working directory "D:\work", request "r1" and template "page" give
        // "D:\work\r1\page.htm".
        String templateFileName = workingDirectory   // working directory.
                                    + "\\"           // file seperator.
                                    + requestID      // request ID directory.
                                    + "\\"           // file seperator.
                                    + templateName   // template name.
                                    + ".htm";        // extension.
        
        String requestWorkingDir = workingDirectory + "\\" + requestID;                            
                                    
        try
        {            
                // create request working directory
            if (log.isInfoEnabled())
                log.info("Creating request working directory : " + requestWorkingDir);
            // Each request starts from a freshly created directory named after its id.
            RSFile templateFile = new RSFile(requestWorkingDir);
            if (templateFile.exists()) 
                    templateFile.delete();
            templateFile.mkdirs();
            // The template is written before the request is queued, so the controller thread never
            // takes a request whose template file is absent.
            FileOutputStream fileOutput = new FileOutputStream(templateFileName);
            try
            {
                fileOutput.write(templateContent);
            }
            finally
            {
                fileOutput.close();
            }
        }
        catch( FileNotFoundException e)
        {
            // FileNotFoundException extends IOException, so this catch must stay before the
            // general one; both report the same key.
            RSException rs = RSException.getRSException(e,"CANNOT_OPEN_FILE", templateFileName);
            log.error(RSResource.getMessage("CANNOT_OPEN_FILE"));
            throw rs;  
        }    
        catch( IOException e )
        {
            RSException rs = RSException.getRSException(e,"CANNOT_OPEN_FILE", templateFileName);
            log.error(RSResource.getMessage("CANNOT_OPEN_FILE"));
            throw rs;  
        }
        
        // Create a new request and put it in request queue.
        RSRequest request = new RSRequest(
                                            artifactID,
                                            requestWorkingDir, 
                                            requestID, 
                                            templateFileName, 
                                            templateName,
                                            requesttype,
                                            RSRequestStatus.WAITING,
                                            userName,
                                            password);

        if(log.isInfoEnabled())
        {
            log.info("Created a new request " + request);
        }
        
        // Between these two calls the request is queued but getStatus still reports it as
        // INVALID_REQUEST.
        requestQueue.enqueue(request);
        requests.addRequest(request);
        
        if (log.isDebugEnabled())
        {
          log.debug("RSController current status dump : " + this);
        }
        
    }

    
    
    /**
     * Requesting Report Server.
     * It throws an exception if the given request already exists,
     * else adds the request to the request queue.
     * 
     * @param artifactID Object ID.
     * @param requestID  A String uniquely identiying this request.
     * @param templateName A String of template name (i.e. without the extension).
     * @param templateContent A byte array of template (i.e. *.htm file).
     * @param userName Name of the user currently using the Report server.
     * @param password User's password.
     * @throws RSException
     */
    public void processPage(String artifactID, 
                            String requestID, 
                            String templateName, byte[] templateContent,
                            String userName, String password)
                            throws RSException
    {
        // Same steps as the protected overload with a generate request, so this behaves like
        // generatePage.
        if(log.isDebugEnabled())
        {
            log.debug("Parameter - aritfact ID=" + artifactID + ", requestID=" + requestID + ", templateName=" + templateName);
            log.debug("RSController current status dump : " + this.toString());
        }
        
        // validate passed parameters
        validateParameters(artifactID,requestID,templateName,templateContent,userName,password);
        
         
        // check if request is in process or already valid
        RSRequestStatus requestStatus = getStatusEx(requestID);
        if ( requestStatus != RSRequestStatus.INVALID_REQUEST)
        {
            RSException rs = RSException.getRSException("REQUEST_ALREADY_INPROCESS", requestID);
            log.error(RSResource.getMessage("REQUEST_ALREADY_INPROCESS"));
            throw rs;
        }
        
        // Store template file in request ID directory.

        String workingDirectory = configProperties.getWorkingDirectory();
        
        String templateFileName = workingDirectory   // working directory.
                                    + "\\"           // file seperator.
                                    + requestID      // request ID directory.
                                    + "\\"           // file seperator.
                                    + templateName   // template name.
                                    + ".htm";        // extension.
        
        String requestWorkingDir = workingDirectory + "\\" + requestID;                            
                                    
        try
        {            
                // create request working directory
            if (log.isInfoEnabled())
                log.info("Creating request working directory : " + requestWorkingDir);
            RSFile templateFile = new RSFile(requestWorkingDir);
            if (templateFile.exists()) 
                    templateFile.delete();
            templateFile.mkdirs();
            FileOutputStream fileOutput = new FileOutputStream(templateFileName);
            try
            {
                fileOutput.write(templateContent);
            }
            finally
            {
                fileOutput.close();
            }
        }
        catch( FileNotFoundException e)
        {
            RSException rs = RSException.getRSException(e,"CANNOT_OPEN_FILE", templateFileName);
            log.error(RSResource.getMessage("CANNOT_OPEN_FILE"));
            throw rs;  
        }    
        catch( IOException e )
        {
            RSException rs = RSException.getRSException(e,"CANNOT_OPEN_FILE", templateFileName);
            log.error(RSResource.getMessage("CANNOT_OPEN_FILE"));
            throw rs;  
        }
        
        // Create a new request and put it in request queue.
        RSRequest request = new RSRequest(
                                            artifactID,
                                            requestWorkingDir, 
                                            requestID, 
                                            templateFileName, 
                                            templateName,
                                            RSRequest.GENERATE_REQUEST,
                                            RSRequestStatus.WAITING,
                                            userName,
                                            password);

        if(log.isInfoEnabled())
        {
            log.info("Created a new request " + request);
        }
        
        requestQueue.enqueue(request);
        requests.addRequest(request);
        
        if (log.isDebugEnabled())
        {
          log.debug("RSController current status dump : " + this);
        }
        
    }
    
    
    /**
     * Queues a request for the ancestor of the given artifact.
     * 
     * @param artifactID Object ID
     * @param requestID  A String uniquely identiying this request
     * @param userName Name of the user currently using the Report server.
     * @param password User's password.
     * @throws RSException
     */
    public void getAncestor(String artifactID, 
                            String requestID, 
                            String userName, String password)
                            throws RSException
    {
        // An ancestor request carries no template, so no file or directory is written here.
        if(log.isDebugEnabled())
        {
            log.debug("Parameters : aritfact ID=" + artifactID + " ,requestID=" + requestID );
            log.debug("RSController current status dump : " + this.toString());
        }
        
        // validate passed parameters
        validateParameters(artifactID,requestID,userName,password);
        
        // check if request is in process or already valid
        RSRequestStatus requestStatus = getStatusEx(requestID);
        if ( requestStatus != RSRequestStatus.INVALID_REQUEST)
        {
            RSException rs = RSException.getRSException("REQUEST_ALREADY_INPROCESS", requestID);
            log.error(RSResource.getMessage("REQUEST_ALREADY_INPROCESS"));
            throw rs;
        }

        String workingDirectory = configProperties.getWorkingDirectory();
        // Only passed to the request; this method never creates the directory.
        String requestWorkingDir = workingDirectory + "\\" + requestID;
        
        // Create a new request and put it in request queue.
        RSRequest request = new RSRequest(
                                    artifactID,
                                    requestWorkingDir, 
                                    requestID,
                                    RSRequest.ANCESTOR_REQUEST,
                                    RSRequestStatus.WAITING,
                                    userName,
                                    password);
     
        if(log.isInfoEnabled())
        {
            log.info("Created a new request " + request);
        }
          
        requestQueue.enqueue(request);
        requests.addRequest(request);
        
        if (log.isDebugEnabled())
        {
            log.debug("RSController current status dump : " + this);
        }     
    }
    
    // =====================================  PUBLIC METHODS  ========================================
    
    /**
     * This method removes the request from the processed requests.
     * @param requestID A String uniquely identiying this request.
     * @throws RSException if the request is not known.
     */
    public void cancel(String requestID) throws RSException
    {   
        if(log.isDebugEnabled()){
          log.debug("Parameters : request ID=" + requestID);
          log.debug("RSController current status dump : " + this.toString());
        }
        
        // Known ids in any state, including in process, can be cancelled.
        RSRequestStatus status = getStatusEx(requestID);
        if ( status == RSRequestStatus.INVALID_REQUEST)
        {
            RSException rs = new RSException(" REQUEST_ID_INVALID");
            throw rs;
        }

        // Removes the entry from the status table only; a request still in the queue is left there
        // and is processed by the controller thread.
        requests.removeRequest(requestID);
    }    
    
    
    /**
     * This method registers RMI Port on PJC Server. 
     * If that fails, it keeps retrying with a monitor task.
     */
    protected void connectToPJCServer()
    {
        /*
         * Find server URL from configuration parameters.
         */
        String pjcServerName = configProperties.getPJCServerName();
        String pjcVirtualDirName = configProperties.getPJCVirtualRootDir();
        long   portNo = configProperties.getPortNo();
        String pjcProtocolToUse = configProperties.getPJCServerProtocol();
        
        /*
         * Send RMI Port to PJC service
         */
        boolean PJCServerstatus = RSPJCServer.sendRMIPortToPJCServer(pjcProtocolToUse,
                                                                        pjcServerName,
                                                                         portNo,
                                                                         pjcVirtualDirName);
        // On success any retry monitor is stopped. On failure a monitor is started only when none
        // exists, so failures seen by the monitor's own task don't add timers.
        if( PJCServerstatus )
        {
            if(pjcServerConnection != null)
            {
                pjcServerConnection.stopMonitoring();
            }
            // Cleared so the next failure builds a new monitor with a fresh task, since a
            // cancelled TimerTask cannot be scheduled again.
            pjcServerConnection = null;
        }
        else /* Failed to connect to PJC server */
        {
            /*
             * Start monitoring for PJC connection in case there is no connection.
             */
            if (pjcServerConnection == null)
            {
                // Used as both the first delay and the retry period.
                long timeout = configProperties.getPJCServerTimeOutInterval();
                pjcServerConnection = new RSConnectionMointor(new PJCServerMointorTask(), timeout);
                pjcServerConnection.startMonitoring();
            }
        }
    }
    
    public void monitorConfigurationFileForChanges()
    {
        // A new Timer each call; new Timer() runs a non-daemon thread, which keeps the JVM alive
        // until close cancels it.
        // The initial delay of 0 triggers a reload right after construction and then once per
        // interval.
        Timer timer = new Timer();
        timer.schedule(new ConfigFileChangesMonitor(),
                              0, // initial delay
                              configProperties.getConfigFileChangeMonitor());
        configFileMonitor = timer;
    }
        
    
    	/**
    	 * This is the method to get status of the request. If request has been 
	 * completed, it removes the request from the Processed request queue.
    	 * @param requestID A String uniquely identiying this request.
    	 * @return RSResponse object containing the htm page,
    	 *                   	Error Code and Message
    	 * @throws RSException
    	 */
    public RSResponse getStatus(String requestID) throws RSException
    {
        if(log.isDebugEnabled()){
          log.debug("Parameters : requestID=" + requestID);
          log.debug("RSController current status dump : " + this);
        }
        
    	// Unknown ids yield a response with INVALID_REQUEST rather than an exception.
    	RSRequestStatus status = getStatusEx(requestID);
        
        // Create RSResponse object.
		RSResponse response = new RSResponse(status);
   	    
        // Read HTM File if request is completed and 
        // remove it from processed request queue to clean up.
        if( status == RSRequestStatus.COMPLETED )
        {
			// Completed requests are removed before the outcome is checked, so a result, or a
			// failure, is delivered once; a later call for the same id reports INVALID_REQUEST.
			RSRequest request = requests.removeRequest(requestID);
                  // Another call took or cancelled it since its status was read.
                  if( request == null )
                  {
                    return new RSResponse(RSRequestStatus.INVALID_REQUEST);
                  }
                  short type          = request.getType();
                  
                  // A failed request's failure message is thrown to the caller.
                  if( request.getResponseStatus() == RSRequest.RESPONSE_FAILED )
                  {
                    RSException rse = new RSException(request.getResponseFailureMessage());
                    throw rse;
                  }
                  // Generate and refresh requests produce an HTM page in the request directory; an
                  // ancestor request returns its result as additional data. Any other type gets a
                  // response carrying only the status.
                  if( type == RSRequest.GENERATE_REQUEST || type == RSRequest.REFRESH_REQUEST)
                  {
			String workingDir     = request.getWorkingDir();
			response.read(workingDir,configProperties.isCacheEnabled());
                  }
                  else if(type == RSRequest.ANCESTOR_REQUEST)
                  {
                    response.setAdditionalData(request.getResult());
                  }    
		}
        
    	if( log.isDebugEnabled() )
    	{
      	  log.info("return value : " + response.toString());
          log.debug("RSController current status dump : " + this);
        }
        return response;
    }
    
    /**
     * Reloads the configuration and applies its log level, refreshes the agent session
     * and registers with the PJC server again.
     */
    public void reInitialize() throws RSException
    {
        configProperties.reLoad();
        RSLogger.setLevel(configProperties.getLogLevel());
        closeAgent();
        connectToPJCServer();
    }
    
    // ===========================================   VALIDATION =============================================
    
    /* Used for getAncestor; check artifactID, request ID only for now */
    private void validateParameters(String artifactID,
                                    String requestID,
                                    String userName,
                                    String password) throws RSException
    {
        // validate artifactID parameter.
        if ( artifactID == null || artifactID.length() == 0)
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_ARTIFACT_ID");
            log.error(RSResource.getMessage("INVALID_PARAMETER_ARTIFACT_ID"));
            throw rs;
        }
        // validate requestID parameter.
        if ( requestID == null || requestID.length() == 0)
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_REQUEST_ID");
            log.error(RSResource.getMessage("INVALID_PARAMETER_REQUEST_ID"));
            throw rs;
        }
        // requestID names a directory directly below the working directory.
        if ( !isSinglePathSegment(requestID) )
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_REQUEST_ID");
            log.error(RSResource.getMessage("INVALID_PARAMETER_REQUEST_ID"));
            throw rs;
        }
        // validate userName and password
        if ( userName == null )
        {
            // Only null is rejected; empty user names and passwords pass. These two failures are
            // not logged.
            RSException rs = RSException.getRSException("INVALID_PARAMETER_USER_NAME");
            throw rs;
        }
        if ( password == null )
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_PASSWORD");
            throw rs;
        }
    }
    
    /* Validate all parameters */
    private void validateParameters(String artifactID,
                                    String requestID, 
                                    String templateName, byte[] templateContent,
                                    String userName, String password)  throws RSException
    {
        
        // The checks shared with getAncestor run first, so their errors take precedence.
        validateParameters(artifactID, requestID, userName, password);
        
        // validate templateName parameter.
        if ( templateName == null || templateName.length() == 0)
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_TEMPLATE_NAME");
            log.error(RSResource.getMessage("INVALID_PARAMETER_TEMPLATE_NAME"));
            throw rs;
        }
        // templateName names a file directly inside the request directory.
        if ( !isSinglePathSegment(templateName) )
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_TEMPLATE_NAME");
            log.error(RSResource.getMessage("INVALID_PARAMETER_TEMPLATE_NAME"));
            throw rs;
        }
        
        // validate templateContent parameter.
        if ( templateContent == null || templateContent.length == 0)
        {
            RSException rs = RSException.getRSException("INVALID_PARAMETER_TEMPLATE_CONTENT");
            log.error(RSResource.getMessage("INVALID_PARAMETER_TEMPLATE_CONTENT"));
            throw rs;
        }

    }
    
    /* Checks that the name is a single file or directory name without path separators. */
    private static boolean isSinglePathSegment(String name)
    {
        // Rejects null, empty, "." and "..", and any name containing '/', '\' or ':'. Names like
        // "..\x" or "C:x" therefore fail, and the joined path stays one level below its parent.
        return name != null
            && name.length() > 0
            && !name.equals(".")
            && !name.equals("..")
            && name.indexOf('/') < 0
            && name.indexOf('\\') < 0
            && name.indexOf(':') < 0;
    }
    
    // =============================================================================================

    private RSRequestStatus getStatusEx(String requestID)
    {
        // Unknown ids map to INVALID_REQUEST instead of throwing; duplicate and existence checks
        // in every public method depend on this.
        RSRequestStatus status = RSRequestStatus.INVALID_REQUEST;
        
        RSRequest request = requests.getRequest(requestID);
            
        if( request  != null )
        {
            status  =  request.getRequestStatus();
        }
        
        return status;
    }
    
        // Environment method to return the XmlAgent to the instantiating classes
    protected synchronized XmlAgent getRSAgent()
    {
        // Synchronized so the controller thread and the session timeout task never create and
        // refresh the agent at the same time. The agent is created once and reused.
        if(agent == null)
        {
            agent = new XmlAgent();
            agent.init();

            agent.setInitParameter("WorkingDirectory", configProperties.getWorkingDirectory());
            agent.setInitParameter("timeout", "0");
        }
            return agent;
    }
    
    protected synchronized void closeAgent()
        {
        if( agent != null )
        {
            if(log.isDebugEnabled())
              log.debug("RSE Connection Timeout");
            // The agent is refreshed but kept, so the next getRSAgent returns the same instance.
            agent.refresh();
        }
    }
    
     /** Closes agent, the controller thread and the timers. */
    public void close()
        {
        // Not synchronized: the controller thread may need this object's lock in getRSAgent
        // before it can take the close request that this method waits for.
        // Pending requests are dropped from the queue but stay in the status table with their last
        // status. A close request then tells the controller thread to exit.
        requestQueue.clear();
        RSRequest request = new RSRequest(RSRequest.CLOSE_REQUEST);
        requestQueue.enqueue(request);
        // Polls every 10 ms until the controller thread has taken the close request; interrupts
        // are ignored and polling continues.
        while(!requestQueue.isEmpty())
        {
            try { Thread.sleep(10);}
            catch(InterruptedException e) { }
        }
        closeAgent();
        configFileMonitor.cancel();
        if(pjcServerConnection != null)
        {
            pjcServerConnection.stopMonitoring();
        }
        }        
    
    protected RSQueue getRequestQueue()
    {
        return requestQueue;
    }
    
    /**
     * This is a controller thread for the Report server, 
     * it continuously checks for any request in the report server.
     * If it finds the requests, it starts processing it
     * using the RSRequestProcesser.
     */
    class RSControllerThread extends Thread
    {
        public RSControllerThread(){}
        
        public void run()
        {
            RSConnectionMointor  rseSessionMointor       = null;
            RSQueue              queue                   = RSController.this.getRequestQueue();
            
            // The loop ends only when a close request sets the queue to null.
            while( queue != null )
            {
                RSRequest request = queue.dequeue();
                // Set as soon as the request is taken, so getStatus reports IN_PROCESS rather than
                // WAITING from here on.
                request.setRequestStatus(RSRequestStatus.IN_PROCESS);

                if(controllerThreadLog.isInfoEnabled())
                  controllerThreadLog.info("Started processing (request) : " + request);

                // A new request stops any pending idle timeout, so the agent is not refreshed
                // during processing. This also leaves no timeout timer behind after a close
                // request.
                if( rseSessionMointor != null )
                {
                    rseSessionMointor.stopMonitoring();
                    rseSessionMointor = null;
                }
                 if(request.getType() != RSRequest.CLOSE_REQUEST)
                 {    
                    XmlAgent agent                 = RSController.this.getRSAgent();
                    String workingDirectory = RSController.this.configProperties.getWorkingDirectory();
                    if(request.getType() == RSRequest.ANCESTOR_REQUEST)
                    {
                        RSRequestProcessor.getAncestor(request,agent,workingDirectory);
                    }
                    else
                    {
                        RSRequestProcessor.processRequest(request,agent,workingDirectory);
                    }
                    
                    if(controllerThreadLog.isInfoEnabled())
                      controllerThreadLog.info("Completed processing (request) : " + request);

                    // Set only after processing returns, so getStatus reads output only once it
                    // has been produced.
                    request.setRequestStatus(RSRequestStatus.COMPLETED);
                    
                    // If the request queue is empty, start RSESessionMointor
                    if( queue.isEmpty() )
                    {
                        rseSessionMointor = 
                            new RSConnectionMointor(new RSESessionMonitorTask(), 
                                                   RSController.this.configProperties.getRSESessionTimeInterval());
                        rseSessionMointor.startMonitoring();
                     }
                }
                else
                {
                    if(controllerThreadLog.isInfoEnabled())
                      controllerThreadLog.info("Processing close request");
                    queue = null;
                }   
            }
        }
    }
    
    class RSESessionMonitorTask extends TimerTask
    {
        public void run()
        {
            // Runs on the monitor's timer thread, not the controller thread.
            RSController.this.closeAgent();
        }
    }
    
    class PJCServerMointorTask extends TimerTask
    {
        public void run()
        {
            RSController.this.connectToPJCServer();
        }
    }
    /**
     * This class polls for changes in the configuration file.
     */
    class ConfigFileChangesMonitor extends TimerTask
    {
        public void run()
        {
            try
            {
                // A failed reload is logged and the timer keeps running, so the next period tries
                // again.
                configProperties.reLoad();
                RSLogger.setLevel(configProperties.getLogLevel());
            }
            catch(RSException rs)
            {
                log.error(rs.getMessage());
            }
        }
    }
    
    // ======================================   TO-STRING ==============================================
    public String toString()
    {
        // Shows only the status table, not the queue.
        return "Requests : (" + 
              requests.toString() + ")";
    }
}
