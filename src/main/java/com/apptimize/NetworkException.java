/*
 * IOException subtype with a message-only constructor, so callers that catch IOException also
 * catch it.
 */
package com.apptimize;

import java.io.IOException;

public class NetworkException extends IOException
{
    public NetworkException(String message)
    {
        super(message);
    }
}
