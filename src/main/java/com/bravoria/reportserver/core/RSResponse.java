package com.bravoria.reportserver.core;

import com.bravoria.reportserver.RSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * The answer to a status request: the status and, once the request
 * is completed, the generated page or the additional data.
 */
public class RSResponse implements Serializable
{
    private RSRequestStatus status;
    private byte[]          page;
    private String          additionalData;
    
    public RSResponse(RSRequestStatus status)
    {
        this.status = status;
    }
    
    /**
     * Reads the htm page found in the request working directory, and
     * removes that directory when the cache is not enabled.
     * 
     * @param requestWorkingDir The request working directory.
     * @param cacheEnabled Keep the directory if true.
     * @throws RSException when no page can be read.
     */
    public void read(String requestWorkingDir, boolean cacheEnabled) throws RSException
    {
        RSFile directory = new RSFile(requestWorkingDir);
        File[] files = directory.listFiles();
        for( int i = 0; files != null && i < files.length && page == null; i++ )
        {
            if( files[i].getName().endsWith(".htm") )
            {
                page = readFile(files[i]);
            }
        }
        if( page == null )
        {
            throw RSException.getRSException("CANNOT_OPEN_FILE", requestWorkingDir);
        }
        if( !cacheEnabled )
        {
            directory.delete();
        }
    }
    
    private static byte[] readFile(File file) throws RSException
    {
        try
        {
            byte[] content = new byte[(int) file.length()];
            FileInputStream input = new FileInputStream(file);
            try
            {
                int offset = 0;
                int count = 0;
                while( offset < content.length
                       && (count = input.read(content, offset, content.length - offset)) > 0 )
                {
                    offset += count;
                }
            }
            finally
            {
                input.close();
            }
            return content;
        }
        catch( IOException e )
        {
            throw RSException.getRSException(e, "CANNOT_OPEN_FILE", file.getPath());
        }
    }
    
    public void setAdditionalData(String additionalData)
    {
        this.additionalData = additionalData;
    }
    
    public RSRequestStatus getStatus()
    {
        return status;
    }
    
    public byte[] getPage()
    {
        return page;
    }
    
    public String getAdditionalData()
    {
        return additionalData;
    }
    
    public String toString()
    {
        return "Status = " + status
               + ", Page = " + (page == null ? "none" : page.length + " bytes")
               + ", Additional data = " + additionalData;
    }
}
