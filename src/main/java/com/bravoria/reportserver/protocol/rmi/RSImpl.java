package com.bravoria.reportserver.protocol.rmi;

import com.bravoria.reportserver.RSConfigProperties;
import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.core.IReportServer;
import com.bravoria.reportserver.core.RSControllerFactory;
import com.bravoria.reportserver.core.RSResponse;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This class handles the request from the clients conforming to RMI
 * interface. It passes the method arguments on to the report server
 * controller obtained from <code>RSControllerFactory</code>.
 */

public class RSImpl extends UnicastRemoteObject implements ReportServer {

    /**
     * Set once in the constructor; every remote method below delegates to this controller.
     */
    private IReportServer rsCoreHandle = null;

    /**
     * Constructor.
     * @param configProperties ConfigProperties instance.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public RSImpl(RSConfigProperties configProperties)
        throws RemoteException {
        // Exports this object on an anonymous port, so it can take calls as soon as construction
        // ends.
        super();
        try {
            // Turns a controller failure into a RemoteException that carries only the message
            // text. Clients never see the RSException type or its cause. Every method below does
            // the same.
            rsCoreHandle = RSControllerFactory.GetRSController(configProperties);
        } catch(RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Provides an entry point for the clients requiring
     * transformed document out of the input document.
     * @param artifactID The name of the input document.
     * @param requestID The transaction id, used to track the request processing.
     * @param templateName The template name.
     * @param templateContent The template content.
     * @param userName The repository username.
     * @param password The repository password.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void processPage(String artifactID, String requestID,
                            String templateName, byte[] templateContent,
                            String userName, String password)
        throws RemoteException {

        try {
            // Arguments go to the controller unchanged. Nulls and empty arrays are not checked
            // here.
            rsCoreHandle.processPage( artifactID, requestID,
                templateName, templateContent, userName, password);
        } catch (RSException rse) {
            throw new RemoteException(rse.getMessage());
        }

    }
    /**
     * Refresh's the Cache with the requested document.
     * @param artifactID The name of the input document.
     * @param requestId The transaction id, used to track the request processing.
     * @param templateName The template name.
     * @param templateContent The template content.
     * @param userName The repository username.
     * @param password The repository password.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void refreshPage(String artifactID, String requestId,
                        String templateName, byte[] templateContent,
                        String userName, String password)
        throws RemoteException {

        try {
            // The same argument set as processPage, passed through without checks.
            rsCoreHandle.refreshPage( artifactID, requestId,
                templateName, templateContent, userName, password);
        } catch (RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Generates the requested document.
     * @param artifactID The name of the input document.
     * @param requestId The transaction id, used to track the request processing.
     * @param templateName The template name.
     * @param templateContent The template content.
     * @param userName The repository username.
     * @param password The repository password.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void generatePage(String artifactID, String requestId,
                            String templateName, byte[] templateContent,
                            String userName, String password)
        throws RemoteException {

        try {
            // The same argument set as processPage, passed through without checks.
            rsCoreHandle.generatePage( artifactID, requestId,
                templateName, templateContent,userName, password);
        } catch (RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Requests the root hierarchal document.
     *
     * @param artifactID document name.
     * @param requestId The request id, which tracks the request.
     * @param userName  repository user name.
     * @param password  repository password.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void getAncestor(String artifactID, String requestId,
                            String userName, String password)
        throws RemoteException {

        try {
            // This call takes no template arguments, only the document and the credentials.
            rsCoreHandle.getAncestor( artifactID, requestId, userName, password);
        } catch (RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Internal function.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void reInitialize()
        throws RemoteException {

        try {
            rsCoreHandle.reInitialize();
        } catch(RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Internal function.
     * @param transactionID The transaction id, used to track the request
     * processing.
     * @return The status of the request.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public RSResponse getStatus(String transactionID)
        throws RemoteException {

        try {
            // Returns whatever response the controller gives for this transaction id, unchanged.
            return (rsCoreHandle.getStatus(transactionID));
        } catch(RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
    /**
     * Cancel the request.
     * @param transactionID The transaction id, used to track the request
     * processing.
     * @exception RemoteException it throws when errors occurs in remote method
     * calls.
     */
    public void cancel(String transactionID)
        throws RemoteException {

        try {
            // The id is passed through as given. Whether it matches a live request is left to the
            // controller.
            rsCoreHandle.cancel(transactionID);
        } catch(RSException rse) {
            throw new RemoteException(rse.getMessage());
        }
    }
}
