/*
 * A community user held in a buddy list: identity, name and nickname live in STUser, and the
 * buddy-list id is the id string of its STId.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

public class STBLUser extends STUser implements BLUser {
    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getName() {
        return super.getName();
    }

    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getBLId() {
        return super.getId().getId();
    }

    /**
     * Equal when name and id string match; the STId's community and the nickname are not compared,
     * and an AimUser never equals an STBLUser.
     */
    public boolean equals(Object obj) {
        boolean ret_val = false;
        if (obj instanceof STBLUser) {
            ret_val = ((STBLUser) obj).getName().equals(getName()) && ((STBLUser) obj).getBLId().equals(getBLId());
        }
        return ret_val;
    }

    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getNickName() {
        return super.getNickName();
    }

    public STBLUser(STId id, String name, String email, String nickName) {
        super(id, name, email, nickName);
    }

    /**
     * Renders as name and id in parentheses, without the community.
     */
    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append(getName()).append(" ");
        temp.append("(");
        temp.append(getBLId());
        temp.append(")");
        return temp.toString();
    }
}
