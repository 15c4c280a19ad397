/*
 * Runs a polled HTTP session with the server. Each poll() opens a new request to a
 * session-specific path. It posts either a handshake or a follow-up frame, reads the whole
 * response, parses it, and pushes the message part into a pipe that getReceiveStream exposes to
 * the receiving side. The first poll, made while sessionToken is null, sends a Diffie-Hellman
 * public key. Its reply sets the session token, the session id, the polling rate and an RC2 cipher
 * built from the agreed key. Later polls send the token and the cipher output of the previous
 * reply's response field. send() wraps poll() with up to five attempts.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

class HttpRequestSender extends ConnectionSender
{
    /**
     * Does nothing, so the polling interval reaches the base class only through setPollingRate.
     */
    public void setKeepAliveParams(long millis, byte msg[])
    {
    }

    /**
     * Makes up to five attempts. After each failure retries is decremented, and a 3-second sleep
     * follows unless that was the last try. For example, five failures in a row take four sleeps,
     * about 12 seconds, before the IOException is thrown.
     */
    protected synchronized void send(byte data[]) throws IOException
    {
        boolean sent = false;
        int retries = 5;
        do
        {
            try
            {
                poll(data);
                sent = true;
            }
            catch(IOException e)
            {
                Debug.printException(6, "Exception on trying to connect: ", e);
                if(--retries > 0)
                    try
                    {
                        Thread.sleep(3000L);
                    }
                    catch(InterruptedException ie) { }
                if(retries <= 0)
                    break;
            }
        } while(!sent);
        if(!sent)
        {
            Debug.println(4, "send: exceeded the maximum number of retries...");
            try
            {
                // The write end of the pipe behind getReceiveStream is closed before failure is
                // reported, so nothing more is delivered to the receiving side.
                outputPipe.flush();
                outputPipe.close();
            }
            catch(IOException ioe) { }
            throw new IOException("Exceeded the maximum number of retries.");
        }
    }

    protected URLConnection openPollConnection() throws IOException
    {
        // BASE_PATH is "/CommunityCBR/CC.35." because 53 in hex is "35". Before the handshake
        // sessionId is "", so the first path is "/CommunityCBR/CC.35./", and later paths put the
        // server's session id before the closing slash.
        String path = BASE_PATH + encodePath(sessionId) + '/';
        String urlStr = "http://" + host + ":" + port + path;
        Debug.println(6, "Trying to connect to " + urlStr);
        URL url = new URL(urlStr);
        URLConnection uc = url.openConnection();
        uc.setAllowUserInteraction(true);
        uc.setDoOutput(true);
        uc.setDoInput(true);
        uc.setUseCaches(false);
        uc.setRequestProperty("Pragma", "No-Cache");
        uc.setRequestProperty("Content-Type", "Application/Octet-Stream");
        uc.setRequestProperty("Connection", "Keep-Alive");
        return uc;
    }

    /**
     * Builds a key of exactly len bytes from the end of the agreed value. A longer key keeps its
     * last len bytes: a 20-byte key with len 16 copies bytes 4 to 19. A shorter key is
     * right-aligned behind zero bytes: a 10-byte key with len 16 lands at offsets 6 to 15.
     */
    public RC2Cipher createCipher(byte key[], int len)
    {
        byte tmp[] = new byte[len];
        for(int k = 0; k < tmp.length; k++)
            tmp[k] = 0;

        int src = len < key.length ? key.length - len : 0;
        int dst = len < key.length ? 0 : len - key.length;
        int count = len < key.length ? len : key.length;
        System.arraycopy(key, src, tmp, dst, count);
        RC2Cipher cipher = new RC2Cipher();
        // The zero filling above already happened when the array was created; the explicit loop
        // repeats it.
        cipher.init(0, tmp);
        return cipher;
    }

    /**
     * Same single retry after a SecurityException as in the POST sender: whatever happens in the
     * catch block, getInputStream is called once more at the end.
     */
    protected InputStream getResponseStream(URLConnection connection)
        throws IOException
    {
        InputStream stream;
firstAttempt:
        {
            stream = null;
            try
            {
                stream = connection.getInputStream();
            }
            catch(SecurityException se)
            {
                Debug.println(4, "Requesting privilage fo HTTP connection.");
                if(StaticProps.m_bNSVendor)
                {
                    try
                    {
                        Class priv = Class.forName("netscape.security.PrivilegeManager");
                        Class args[] = new Class[1];
                        args[0] = Class.forName("java.lang.String");
                        Method enable = priv.getMethod("enablePrivilege", args);
                        Object invokeArgs[] = new Object[1];
                        invokeArgs[0] = "UniversalConnect";
                        enable.invoke(priv, invokeArgs);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        break firstAttempt;
                    }
                    break firstAttempt;
                }
                break firstAttempt;
            }
            return stream;
        }
        return connection.getInputStream();
    }

    public long getPollingRate()
    {
        return super.getKeepAliveInterval();
    }

    /**
     * Every polling-rate change goes through the base class's keep-alive setting with an empty
     * message.
     */
    public void setPollingRate(long millis)
    {
        super.setKeepAliveParams(millis, EMPTY);
    }

    /**
     * Parses the handshake reply, in order: 4 token bytes, a UTF session id, an
     * int-length-prefixed peer key, an int-length-prefixed response, an option count byte with its
     * options, and then the message bytes that remain. Session fields change only after all reads
     * have succeeded, so a short reply leaves the sender still in handshake mode.
     */
    private byte[] readHandshakeReply(DataInputStream in)
        throws IOException
    {
        long pollingRate = 0L;
        byte init[] = new byte[4];
        pollingRate = getPollingRate();
        readFully(in, init);
        String sid = in.readUTF();
        byte key[] = readBytes(in);
        byte response[] = readBytes(in);
        // The count byte is unsigned, 0 to 255. Option 1 is followed by an int that replaces the
        // polling rate; any other option id is read as having no value.
        for(int o = readByte(in); o-- > 0;)
        {
            int option = readByte(in);
            switch(option)
            {
            case 1:
                pollingRate = in.readInt();
                break;
            }
        }

        // For the ByteArrayInputStream underneath, available() is the exact number of unread
        // bytes, so the message is everything after the options and may be empty.
        byte message[] = new byte[in.available()];
        readFully(in, message);
        // Once sessionToken is non-null, later polls switch to writeSubsequent and readPollReply.
        sessionToken = init;
        sessionId = sid;
        setPollingRate(pollingRate);
        // Combines this side's private key with the peer's public key. The result, cut or padded
        // to 16 bytes, keys the cipher used for the response fields of this and every later reply.
        byte agreedKey[] = keyExchange.generateAgreedValue(privateKey, key);
        Debug.println(5, "key agreement completed");
        cipher = createCipher(agreedKey, 16);
        // The response field is run through the cipher now and the output is kept for the next
        // writeSubsequent.
        encryptedReply = cipher.doFinal(response);
        return message;
    }

    /**
     * The handshake frame is two zero ints, then this side's public key with an int length prefix,
     * then any payload bytes.
     */
    protected void writeHandshake(byte data[], DataOutputStream out)
        throws IOException
    {
        out.writeInt(0);
        out.writeInt(0);
        writeBytes(out, keyExchange.generatePublicKey(privateKey));
        if(data != null)
            out.write(data);
    }

    protected void onStart()
    {
    }

    public byte[] buildCompoundMessage()
        throws IOException
    {
        NdrOutputStream buf = new NdrOutputStream();
        for(; !super.messageQueue.isEmpty(); buf.write((byte[])super.messageQueue.getNext()));
        return buf.toByteArray();
    }

    public void writeBytes(DataOutputStream out, byte b[])
        throws IOException
    {
        if(b != null)
        {
            out.writeInt(b.length);
            out.write(b);
        } else
        {
            out.writeInt(0);
        }
    }

    /**
     * Follow-up replies carry a length-prefixed response, the same option block as the handshake,
     * and the remaining message bytes. The cipher must already exist from a handshake.
     */
    private byte[] readPollReply(DataInputStream in)
        throws IOException
    {
        long pollingRate = 0L;
        pollingRate = getPollingRate();
        byte response[] = readBytes(in);
        for(int o = readByte(in); o-- > 0;)
        {
            int option = readByte(in);
            if(option == 1)
                pollingRate = in.readInt();
        }

        byte message[] = new byte[in.available()];
        readFully(in, message);
        setPollingRate(pollingRate);
        Debug.stAssert(cipher != null);
        encryptedReply = cipher.doFinal(response);
        return message;
    }

    /**
     * Reads a 4-byte length and then exactly that many bytes. A length of 0 gives an empty array.
     */
    public byte[] readBytes(DataInputStream in)
        throws IOException
    {
        byte bytes[] = new byte[in.readInt()];
        readFully(in, bytes);
        return bytes;
    }

    /**
     * Readiness is checked by a real poll with no payload. The first call therefore performs the
     * whole handshake, and it may take all five send attempts before returning false.
     */
    protected boolean isReady()
    {
        try
        {
            send(null);
        }
        catch(IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Keeps reading until b is full. A read that returns 0 or -1 ends in EOFException, and a null
     * stream shows up as IOException("stream closed").
     */
    protected void readFully(InputStream in, byte b[])
        throws IOException
    {
        try
        {
            int len = b.length;
            int pos = 0;
            for(int offset = 0; offset < len;)
            {
                int r = in.read(b, pos + offset, len - offset);
                if(r <= 0)
                    throw new EOFException();
                offset += r;
            }

        }
        catch(NullPointerException e)
        {
            throw new IOException("stream closed");
        }
    }

    protected HttpRequestSender(String host, int port)
    {
        this.host = null;
        this.port = 0;
        sessionToken = null;
        encryptedReply = null;
        sessionId = "";
        this.host = host;
        this.port = port;
        try
        {
            // The pipe is made here so that the receiver can attach to getReceiveStream before the
            // first poll. Everything poll() delivers goes through outputPipe into inputPipe.
            inputPipe = new HttpInputPipe(this);
            outputPipe = new PipedOutputStream(inputPipe);
        }
        catch(IOException e)
        {
            Debug.stAssert(false);
        }
        keyExchange = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);
        Random r = RandomGenerator.getRandomGenerator();
        // A new private key is made for each sender, so each session runs its own key exchange.
        privateKey = keyExchange.generatePrivateKey(r);
        // Polling starts at one second until a reply carries option 1.
        setPollingRate(1000L);
    }

    protected InputStream getReceiveStream()
    {
        return inputPipe;
    }

    /**
     * Unlike InputStream.read(), end of stream becomes an EOFException, so callers always get a
     * value from 0 to 255.
     */
    int readByte(InputStream in)
        throws IOException
    {
        int b = in.read();
        if(b < 0)
            throw new EOFException();
        else
            return b;
    }

    /**
     * The follow-up frame is the 4-byte session token, the previous cipher output with an int
     * length prefix (0 length if none yet), and any payload bytes.
     */
    protected void writeSubsequent(byte data[], DataOutputStream out)
        throws IOException
    {
        Debug.stAssert(sessionToken != null);
        out.write(sessionToken);
        writeBytes(out, encryptedReply);
        if(data != null)
            out.write(data);
    }

    /**
     * One request and response round trip. Because the method is synchronized, polls never
     * overlap, and the sessionToken test picks the same frame type for writing and for parsing.
     */
    protected synchronized void poll(byte data[])
        throws IOException
    {
        if(Debug.isDebugLevel(6))
        {
            Debug.println(6, "PollingSender: polling at " + new Date());
            if(data != null)
                Debug.printByte(6, data);
        }
        URLConnection uc = openPollConnection();
        DataOutputStream out = new DataOutputStream(uc.getOutputStream());
        if(sessionToken == null)
            writeHandshake(data, out);
        else
            writeSubsequent(data, out);
        // bodies that are an exact multiple of 4096 bytes get four padding bytes
        if(out.size() % 4096 == 0)
            out.writeInt(0);
        out.flush();
        out.close();
        DataInputStream in = new DataInputStream(getResponseStream(uc));
        // The whole body is read into memory using the declared length, so a response without a
        // Content-Length header fails this poll.
        int len = uc.getContentLength();
        if(len < 0)
            throw new IOException("Unknown message length");
        byte msg[] = new byte[len];
        in.readFully(msg);
        in.close();
        Debug.println(7, "Received HTTP message:");
        Debug.printByte(7, msg);
        // Parsing works on the buffered copy, which lets the reply readers rely on available() for
        // the size of the trailing message.
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(msg));
        byte message[];
        if(sessionToken == null)
            message = readHandshakeReply(din);
        else
            message = readPollReply(din);
        if(message != null)
            try
            {
                // PipedOutputStream.write blocks while the pipe buffer is full, so a reader that
                // has stopped consuming holds this poll and its lock. A write failure is ignored
                // and the message is dropped.
                outputPipe.write(message);
            }
            catch(IOException ie) { }
    }

    protected void onStop()
    {
    }

    /**
     * URLEncoder turns spaces into '+' and encodes a literal '+' as %2B, so splitting on '+' and
     * joining with %20 turns each space into %20. For example, "a b" becomes "a%20b".
     */
    private String encodePath(String str)
    {
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(URLEncoder.encode(str), "+");
        while(st.hasMoreTokens()) 
        {
            sb.append(st.nextToken());
            if(st.hasMoreTokens())
                sb.append("%20");
        }
        return sb.toString();
    }

    private String host;
    private int port;
    private static final byte EMPTY[];
    private static final String BASE_PATH = "/CommunityCBR/CC." + Integer.toHexString(53) + '.';
    PipedInputStream inputPipe;
    PipedOutputStream outputPipe;
    DiffieHellman keyExchange;
    byte privateKey[];
    RC2Cipher cipher;
    /**
     * Null until the handshake reply arrives. It is the switch between handshake and follow-up
     * framing.
     */
    private byte sessionToken[];
    /**
     * Cipher output of the last reply's response field, sent back on the next poll.
     */
    private byte encryptedReply[];
    private String sessionId;

    static 
    {
        EMPTY = new byte[0];
    }
}
