package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSException;

/**
 * Factory for creating the object controlling the report server.
 */
public class RSControllerFactory
{
    protected static RSController controller = null;
    
    /**
     * Gets the shared RSController instance, creating it on first use. 
     *
     * @return RSController contains activity. 
     * @throws RSException
     */
    public synchronized static IReportServer GetRSController(com.bravoria.reportserver.RSConfigProperties configProperties)
            throws RSException
    {
        // Synchronized so concurrent first calls create one controller. The configuration argument
        // matters only on that first call and is ignored afterwards.
        if( controller == null )
        {
            controller = new RSController(configProperties);
        }
        return controller;
    }
}
