/*
 * Stand-in for the community server (see CommunityServer): a service of the server that the
 * clients reach by creating channels of its service type.
 */
package com.pelrara.standin;

public interface ServerService
{
    /** A client created a channel to the service: accept or close it. */
    void channelCreated(ServerChannel channel);

    void messageReceived(ServerChannel channel, int type, byte data[]);

    /** The client closed the channel, or left. */
    void channelClosed(ServerChannel channel, int reason, byte data[]);
}
