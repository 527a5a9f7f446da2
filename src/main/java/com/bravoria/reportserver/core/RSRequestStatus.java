package com.bravoria.reportserver.core;

import java.io.Serializable;

/**
 * The status of a request. There is one instance of each status, so
 * statuses are compared with ==, also after they travel over RMI.
 */
public final class RSRequestStatus implements Serializable
{
    public static final RSRequestStatus WAITING         = new RSRequestStatus(0, "WAITING");
    public static final RSRequestStatus IN_PROCESS      = new RSRequestStatus(1, "IN_PROCESS");
    public static final RSRequestStatus COMPLETED       = new RSRequestStatus(2, "COMPLETED");
    public static final RSRequestStatus INVALID_REQUEST = new RSRequestStatus(3, "INVALID_REQUEST");
    
    private static final RSRequestStatus[] STATUSES =
                { WAITING, IN_PROCESS, COMPLETED, INVALID_REQUEST };
    
    private final int    code;
    private final String name;
    
    private RSRequestStatus(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
    
    /**
     * Replaces a deserialized status by the one instance of that status.
     */
    private Object readResolve()
    {
        return STATUSES[code];
    }
    
    public String toString()
    {
        return name;
    }
}
