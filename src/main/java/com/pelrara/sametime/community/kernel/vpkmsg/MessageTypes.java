/*
 * Type codes passed to VpkMessage with a channel id; ConnectionHandler.dispatchMessage switches on
 * them to choose a listener. Several names share a value: MULTICAST and MULTICAST_ALT are 34,
 * LOGIN and DEFAULT_TYPE are 0, and LOGIN_REPLY and TYPE_NEG_32768_ALT are -32768, so a switch can
 * list only one of each pair. Incoming values that dispatch does not list, such as 0, 1, 18, 19
 * and 22, are logged and dropped.
 */
package com.pelrara.sametime.community.kernel.vpkmsg;

public class MessageTypes
{
    public static final short MULTICAST  = 34;
    public static final short DEFAULT_TYPE = 0;
    public static final short MULTICAST_ALT = 34;
    public static final short TYPE_31 = 31;
    public static final short TYPE_30 = 30;
    public static final short TYPE_26 = 26;
    public static final short BROADCAST  = 25;
    public static final short TYPE_24 = 24;
    public static final short TYPE_22 = 22;
    public static final short TYPE_19 = 19;
    public static final short TYPE_18 = 18;
    public static final short TYPE_17 = 17;
    public static final short TYPE_12 = 12;
    public static final short TYPE_11 = 11;
    public static final short TYPE_10 = 10;
    public static final short TYPE_9 = 9;
    public static final short CLOSE = 8;
    public static final short ACCEPT = 7;
    public static final short ENCRYPTED_DATA = 6;
    public static final short MULTI_SEND = 5;
    public static final short TYPE_4 = 4;
    public static final short DATA = 3;
    public static final short SEND = 2;
    public static final short TYPE_NEG_32767 = -32767;
    public static final short TYPE_1 = 1;
    public static final short LOGIN_REPLY = -32768;
    public static final short LOGIN = 0;
    public static final short TYPE_NEG_32768_ALT = -32768;
}
