/*
 * Common view of buddy-list members, implemented by AimUser and STBLUser.
 */
package com.pelrara.sametime.buddylist;

public interface BLUser {
    String getBLId();

    String getName();

    String getNickName();

    void setNickName(String str);
}
