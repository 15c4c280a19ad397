/*
 * Stand-in for the community server, which can't be had here. A small working server on
 * loopback: it logs users in from a plain file of "login password display name" lines, relays
 * the channels that clients create to each other, hands the channels created to a service type
 * to the ServerService plugged in for it, and delivers multicasts. stubs/README.md writes out
 * every message layout it speaks.
 *
 * Start: CommunityServer [port [users file [HTTP port [attributes file]]]], by default 1533,
 * stubs/users.txt, 8082 and stubs/attributes.txt; the HTTP port serves the same sessions by
 * polling and by the tunnel (see HttpSide).
 */
package com.pelrara.standin;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class CommunityServer implements Runnable
{
    public static final String COMMUNITY = "local";

    private ServerSocket serverSocket;
    private Hashtable passwords = new Hashtable();
    private Hashtable names = new Hashtable();
    private Vector sessions = new Vector();
    private Hashtable services = new Hashtable();
    private HttpSide http;

    /**
     * HTTP is served on a free port.
     */
    public CommunityServer(int port, String usersFile) throws IOException
    {
        this(port, usersFile, 0);
    }

    public CommunityServer(int port, String usersFile, int httpPort) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(usersFile));
        for(String line = in.readLine(); line != null; line = in.readLine())
        {
            String fields[] = line.trim().split(" +", 3);
            if(fields.length == 3 && !line.startsWith("#"))
            {
                passwords.put(fields[0], fields[1]);
                names.put(fields[0], fields[2]);
            }
        }
        in.close();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http = new HttpSide(this, httpPort);
    }

    public int getHttpPort()
    {
        return http.getPort();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public String getName()
    {
        return "localhost";
    }

    public void addService(int serviceType, ServerService service)
    {
        services.put(Integer.valueOf(serviceType), service);
    }

    public void start()
    {
        new Thread(this, "CommunityServer " + getPort()).start();
        http.start();
    }

    public void stop() throws IOException
    {
        serverSocket.close();
        http.stop();
        Vector all = (Vector)sessions.clone();
        for(int i = 0; i < all.size(); i++)
            ((ClientSession)all.elementAt(i)).close();
    }

    public void run()
    {
        try
        {
            while(true)
            {
                Socket socket = serverSocket.accept();
                new Thread(new ClientSession(this, socket.getInputStream(), socket.getOutputStream()),
                    "ClientSession " + socket.getPort()).start();
            }
        }
        catch(IOException e)
        {
            // stopped
        }
    }

    /**
     * The user instance of a good login, else null.
     */
    synchronized STUserInstance login(String name, String password, ClientSession session)
    {
        if(!password.equals(passwords.get(name)))
            return null;
        session.user = new STUserInstance(new STId(name, COMMUNITY), new STLoginId(name, COMMUNITY),
            (String)names.get(name), "");
        sessions.addElement(session);
        return session.user;
    }

    synchronized void remove(ClientSession session)
    {
        sessions.removeElement(session);
    }

    /**
     * The sessions of the users logged in.
     */
    public synchronized Vector getSessions()
    {
        return (Vector)sessions.clone();
    }

    /**
     * The user's newest session: an older one may be a polling client's that has yet to expire.
     */
    synchronized ClientSession findSession(String userId)
    {
        for(int i = sessions.size() - 1; i >= 0; i--)
            if(((ClientSession)sessions.elementAt(i)).user.getId().getId().equals(userId))
                return (ClientSession)sessions.elementAt(i);
        return null;
    }

    /**
     * A channel goes to the service of its type if there is one, else to its target user.
     */
    void route(ServerChannel channel) throws IOException
    {
        channel.service = (ServerService)services.get(Integer.valueOf(channel.serviceType));
        if(channel.service != null)
        {
            channel.service.channelCreated(channel);
            return;
        }
        ClientSession target = findSession(channel.target.getId());
        if(target == null)
            channel.close(ClientSession.USER_NOT_FOUND, null);
        else
            target.offer(channel);
    }

    void multiCast(STUserInstance sender, STId recipients[], short type, byte data[]) throws IOException
    {
        for(int i = 0; i < recipients.length; i++)
        {
            ClientSession session = findSession(recipients[i].getId());
            if(session == null)
                continue;
            VpkMessage msg = new VpkMessage((short)34, 0);
            msg.writeBoolean(true);
            sender.dump(msg);
            msg.writeShort(type);
            msg.writeBytes(data);
            msg.writeInt(1);
            msg.writeUTF("@C 0");
            session.send(msg);
        }
    }

    /**
     * Plugs in the server's services.
     */
    public static void addServices(CommunityServer server, String attributesFile)
    {
        server.addService(AwarenessServer.SERVICE_TYPE, new AwarenessServer(attributesFile));
        server.addService(StorageServer.SERVICE_TYPE, new StorageServer());
        server.addService(PlaceService.SERVICE_TYPE, new PlaceService());
    }

    public static void main(String args[]) throws IOException
    {
        CommunityServer server = new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 1533,
            args.length > 1 ? args[1] : "stubs/users.txt", args.length > 2 ? Integer.parseInt(args[2]) : 8082);
        addServices(server, args.length > 3 ? args[3] : "stubs/attributes.txt");
        System.out.println("Community server stand-in on port " + server.getPort() + ", HTTP " + server.getHttpPort());
        server.start();
    }
}
