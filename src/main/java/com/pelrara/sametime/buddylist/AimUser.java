/*
 * An external user held in a buddy list: name, buddy-list id and info come from ExternalUser, and
 * the nickname kept here can be changed after construction.
 */
package com.pelrara.sametime.buddylist;

public class AimUser extends ExternalUser implements BLUser {
    private String nickName;

    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getName() {
        return super.getName();
    }

    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getBLId() {
        return super.getBLId();
    }

    /**
     * Two AimUsers are equal when name and buddy-list id match; nickname and info are ignored, and
     * any other type, STBLUser included, is unequal.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof AimUser) {
            result = ((AimUser) obj).getName().equals(getName()) && ((AimUser) obj).getBLId().equals(getBLId());
        }
        return result;
    }

    @Override // com.pelrara.sametime.buddylist.BLUser
    public String getNickName() {
        return this.nickName;
    }

    @Override // com.pelrara.sametime.buddylist.BLUser
    public void setNickName(String newNickName) {
        this.nickName = newNickName;
    }

    public AimUser(String bl_id, String name, String info, String nickName) {
        super(bl_id, name, info);
        this.nickName = nickName;
    }

    /**
     * Renders as name, space, then the id in parentheses, e.g. "Bo (b7)".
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
