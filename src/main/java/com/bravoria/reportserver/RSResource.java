package com.bravoria.reportserver;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Gives the Report Server messages by key, from the bundle
 * com/bravoria/reportserver/messages.properties.
 */
public class RSResource
{
    private static final ResourceBundle messages =
                ResourceBundle.getBundle("com.bravoria.reportserver.messages");
    
    private RSResource()
    {
    }
    
    public static String getMessage(String key)
    {
        return messages.getString(key);
    }
    
    /**
     * Gets the message with its {0} replaced by the argument.
     */
    public static String getMessage(String key, String arg)
    {
        return MessageFormat.format(getMessage(key), new Object[] { arg });
    }
}
