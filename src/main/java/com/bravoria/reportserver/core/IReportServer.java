package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSException;

/**
 * This interface lists down the available functionality from Report server.
 */
public interface IReportServer 
{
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
     * @exception com.bravoria.reportserver.RSException
     */
    public void processPage(String artifactID, 
                            String requestID, 
                            String templateName, byte[] templateContent, 
                            String userName, String password) throws RSException;
    
    /**
     *  This is the is the same as processPage except
     *  requested images are regenerated even if they were saved in file system
     */
    public void refreshPage(String artifactID, 
                        String requestID, 
                        String templateName, 
                        byte[] templateContent, 
                        String userName, String password) throws RSException;
    
    /**
     *  This is the same as processPage.
     *  @exception com.bravoria.reportserver.RSException
     */
    public void generatePage(String artifactID, 
                        String requestID, 
                        String templateName, 
                        byte[] templateContent, 
                        String userName, String password) throws RSException;
    


    /**
     * This method removes the request from the processed requests.
     * @param requestID A String uniquely identiying this request.
     * @exception com.bravoria.reportserver.RSException
     */
    public void cancel(String requestID) throws RSException;

    /**
     * Gets the status for the request.
     * @param requestID A String uniquely identiying this request.
     * @return RSResponse object containing the htm page,
     *                   Error Code and Message
     * @exception com.bravoria.reportserver.RSException
     */
    public RSResponse getStatus(String requestID) throws RSException ;


    /**
     * Queues a request for the ancestor of the given artifact.
     * The result is returned as additional data by getStatus.
     * @param requestID A String uniquely identiying this request.
     * @exception com.bravoria.reportserver.RSException
     */   
    public void getAncestor(String artifactID, 
                            String requestID, 
                            String userName, String password) throws RSException;


    /**
     * This method reinitializes the report server.
     * @exception com.bravoria.reportserver.RSException
     */   
    public void reInitialize() throws RSException;
}
