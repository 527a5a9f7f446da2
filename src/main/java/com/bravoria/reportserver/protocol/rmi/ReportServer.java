/*
 * Declares the calls a client makes to the Report Server over RMI. The page and ancestor methods
 * queue work under a request ID chosen by the caller and return nothing, and the caller then polls
 * getStatus with that same ID until the response holds a final status with the page or the
 * additional data. cancel forgets one request, and reInitialize acts on the server as a whole.
 */
package com.bravoria.reportserver.protocol.rmi;

import com.bravoria.reportserver.core.RSResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the Report Server, implemented by RSImpl.
 * See IReportServer for what each method does.
 */
public interface ReportServer extends Remote
{
    public void processPage(String artifactID, String requestID,
                            String templateName, byte[] templateContent,
                            String userName, String password)
        throws RemoteException;

    public void refreshPage(String artifactID, String requestId,
                            String templateName, byte[] templateContent,
                            String userName, String password)
        throws RemoteException;

    public void generatePage(String artifactID, String requestId,
                             String templateName, byte[] templateContent,
                             String userName, String password)
        throws RemoteException;

    public void getAncestor(String artifactID, String requestId,
                            String userName, String password)
        throws RemoteException;

    public void reInitialize() throws RemoteException;

    /**
     * The transactionID is the request ID given when the work was queued, as RSServerTest polls
     * "rmi1" after generatePage with "rmi1".
     */
    public RSResponse getStatus(String transactionID) throws RemoteException;

    public void cancel(String transactionID) throws RemoteException;
}
