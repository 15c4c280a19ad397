/*
 * Stand-in for the community server (see CommunityServer): its HTTP side. A polling client agrees
 * a key with it, then posts its frames to the session id's path and gets back what its session
 * wrote since; each poll must carry the RC2 answer to the last challenge. A tunnel client holds
 * a GET that streams its session's output and posts its frames with a token that each post
 * renews. The frames go to a ClientSession as on the socket. stubs/README.md has the layouts.
 */
package com.pelrara.standin;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

class HttpSide implements HttpHandler
{
    static final String POLL_PATH = "/CommunityCBR/CC.35.";
    /** The polling rate set for the clients, in milliseconds. */
    static final int POLLING_RATE = 200;
    /** A polling client silent this long has left. */
    static final int POLL_TIMEOUT = 5000;

    /** A polling client: its session, what the session wrote since the last poll, its keys. */
    static class Poll
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ClientSession session;
        int token;
        RC2Cipher cipher = new RC2Cipher();
        byte challenge[] = new byte[16];
        long last;
    }

    private CommunityServer server;
    private HttpServer http;
    private Hashtable polls = new Hashtable();
    private Hashtable tunnels = new Hashtable();
    private Random random = RandomGenerator.getRandomGenerator();
    private Timer timer = new Timer(true);

    HttpSide(CommunityServer server, int port) throws IOException
    {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this);
    }

    int getPort()
    {
        return http.getAddress().getPort();
    }

    void start()
    {
        http.start();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                expire();
            }
        }, 1000, 1000);
    }

    void stop()
    {
        http.stop(0);
        timer.cancel();
    }

    /**
     * Ends the sessions of the polling clients that stopped polling, and of the tunnels whose
     * connection is gone: a keep-alive written to it fails.
     */
    private synchronized void expire()
    {
        for(Iterator i = new Vector(((Hashtable)tunnels.clone()).entrySet()).iterator(); i.hasNext();)
        {
            Map.Entry tunnel = (Map.Entry)i.next();
            if(!((ClientSession)tunnel.getValue()).write(new byte[] {(byte)0x80}))
                tunnels.remove(tunnel.getKey());
        }
        for(Iterator i = polls.values().iterator(); i.hasNext();)
        {
            Poll poll = (Poll)i.next();
            if(System.currentTimeMillis() - poll.last > POLL_TIMEOUT)
            {
                i.remove();
                poll.session.close();
            }
        }
    }

    /**
     * A request refused (unknown session or token, wrong answer, bad body) gets 403.
     */
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte body[] = exchange.getRequestBody().readAllBytes();
        NdrInputStream in = new NdrInputStream(body);
        NdrOutputStream reply = new NdrOutputStream();
        try
        {
            if(path.startsWith(POLL_PATH))
                poll(path.substring(POLL_PATH.length(), path.length() - 1), body, in, reply);
            else if(exchange.getRequestMethod().equals("GET"))
            {
                openTunnel(exchange);
                return;
            }
            else
                post(body, in, reply);
            exchange.sendResponseHeaders(200, reply.size());
            exchange.getResponseBody().write(reply.toByteArray());
        }
        catch(IOException e)
        {
            exchange.sendResponseHeaders(403, -1);
        }
        exchange.close();
    }

    private synchronized void poll(String id, byte body[], NdrInputStream in, NdrOutputStream reply) throws IOException
    {
        Poll poll = (Poll)polls.get(id);
        if(id.length() == 0)
        {
            in.readInt();
            in.readInt();
            poll = new Poll();
            DiffieHellman keyExchange = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);
            byte privateKey[] = keyExchange.generatePrivateKey(random);
            byte agreed[] = keyExchange.generateAgreedValue(privateKey, in.readBytes());
            poll.cipher.init(0, Arrays.copyOfRange(agreed, agreed.length - 16, agreed.length));
            poll.session = new ClientSession(server, null, poll.out);
            poll.token = random.nextInt();
            id = Integer.toHexString(random.nextInt());
            polls.put(id, poll);
            reply.writeInt(poll.token);
            reply.writeUTF(id);
            reply.writeBytes(keyExchange.generatePublicKey(privateKey));
        }
        else if(poll == null || in.readInt() != poll.token
            || !Arrays.equals(in.readBytes(), poll.cipher.doFinal(poll.challenge)))
        {
            if(polls.remove(id) != null)
                poll.session.close();
            throw new IOException("refused");
        }
        poll.last = System.currentTimeMillis();
        random.nextBytes(poll.challenge);
        reply.writeBytes(poll.challenge);
        // one option: the polling rate
        reply.writeByte(1);
        reply.writeByte(1);
        reply.writeInt(POLLING_RATE);
        if(!feed(poll.session, body, in))
            polls.remove(id);
        synchronized(poll.session)
        {
            reply.write(poll.out.toByteArray());
            poll.out.reset();
        }
    }

    /**
     * The tunnel's receiving half: the response stays open and carries the session's output.
     */
    private void openTunnel(HttpExchange exchange) throws IOException
    {
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        ClientSession session = new ClientSession(server, null, out);
        NdrOutputStream header = new NdrOutputStream();
        // no keep-alive goes before the header
        synchronized(session)
        {
            writeToken(header, session);
            header.writeInt(0);
            header.writeShort(0);
            out.write(header.toByteArray());
            out.flush();
        }
    }

    private void post(byte body[], NdrInputStream in, NdrOutputStream reply) throws IOException
    {
        in.readByte();
        if(in.readShort() != 4)
            throw new IOException("bad token");
        ClientSession session = (ClientSession)tunnels.remove(Integer.valueOf(in.readInt()));
        if(session == null || !feed(session, body, in))
            throw new IOException("refused");
        writeToken(reply, session);
    }

    /**
     * Gives the session a new tunnel token, written as byte 0, short length, token.
     */
    private void writeToken(NdrOutputStream out, ClientSession session) throws IOException
    {
        int token = random.nextInt();
        tunnels.put(Integer.valueOf(token), session);
        out.writeByte(0);
        out.writeShort(4);
        out.writeInt(token);
    }

    /**
     * Hands the frames of the rest of a body to the session; false if it dropped the client.
     */
    private static boolean feed(ClientSession session, byte body[], NdrInputStream in)
    {
        try
        {
            // an int 0 after the last frame pads a polled body of a multiple of 4096 bytes
            while(in.available() > 0 && !(in.available() == 4 && body[body.length - 4] == 0))
                if(!session.read(in))
                    throw new IOException("dropped");
            return true;
        }
        catch(IOException e)
        {
            session.close();
            return false;
        }
    }
}
