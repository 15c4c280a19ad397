package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * The stream on which the polling sender hands the server's replies to the receiver.
 */
class HttpInputPipe extends PipedInputStream
{
    HttpInputPipe(HttpRequestSender sender) throws IOException
    {
    }
}
