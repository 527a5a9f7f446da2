package com.bravoria.reportserver.core;

import java.io.File;

/**
 * A file whose delete also removes the content of a directory.
 */
class RSFile extends File
{
    public RSFile(String pathname)
    {
        super(pathname);
    }
    
    /**
     * Deletes the file, or the directory with all it holds.
     */
    public boolean delete()
    {
        File[] files = listFiles();
        if( files != null )
        {
            for( int i = 0; i < files.length; i++ )
            {
                new RSFile(files[i].getPath()).delete();
            }
        }
        return super.delete();
    }
}
