package com.bravoria.reportserver;

/**
 * The exception thrown by the Report Server. Its message is the text of
 * a message key from <code>RSResource</code>.
 */
public class RSException extends Exception
{
    public RSException(String message)
    {
        super(message);
    }
    
    public RSException(Exception e)
    {
        super(e);
    }
    
    /**
     * Creates an exception whose message is the text of the given key.
     */
    public static RSException getRSException(String key)
    {
        return new RSException(RSResource.getMessage(key));
    }
    
    public static RSException getRSException(String key, String arg)
    {
        return new RSException(RSResource.getMessage(key, arg));
    }
    
    /**
     * Creates an exception whose message is the text of the given key,
     * caused by the given exception.
     */
    public static RSException getRSException(Exception e, String key)
    {
        RSException rs = getRSException(key);
        rs.initCause(e);
        return rs;
    }
    
    public static RSException getRSException(Exception e, String key, String arg)
    {
        RSException rs = getRSException(key, arg);
        rs.initCause(e);
        return rs;
    }
}
