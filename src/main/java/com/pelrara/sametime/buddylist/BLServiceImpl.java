/*
 * Keeps the buddy list as one text attribute in the storage service and converts between that text
 * and BL objects. Requests arrive as BLEvents with id 10 (query) or 11 (store); each storage
 * call's request id goes into pendingRequests so that attrQueried and attrStored react only to
 * their own replies and then send result events. The text is CRLF-separated: a version line, then
 * each group line followed by its member lines, with spaces inside fields written as ';'. Storage
 * availability and changes to the list key are passed on as BLEvents.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.storage.StorageEvent;
import com.pelrara.sametime.storage.StorageService;
import com.pelrara.sametime.storage.StorageServiceListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class BLServiceImpl extends STCompImpl implements StorageServiceListener {
    /**
     * Storage request ids awaiting a reply, each mapped to itself; added after every storeAttr or
     * queryAttr call and removed when the matching reply arrives.
     */
    private Hashtable pendingRequests;
    private CommunityService communityService;
    private StorageService storageService;
    /**
     * Upper limit, in characters, on the text storeBuddyList sends to storage.
     */
    private static int maxBufferLength = 30000;
    private final String currentVersion = "Version=3.1.3";
    private final String legacyVersion = "Version=3.1.2";
    private final String groupPrefix = "G";
    private final String userPrefix = "U";
    private final String openStatus = "O";
    private final String closedStatus = "C";
    private final String privateGroupType = "2";
    private final String publicGroupType = "3";
    private final char fieldSeparator = ';';
    private final String idSeparator = "::";
    private final String listSeparator = ",";
    private final char spaceChar = ' ';
    private final String stUserType = "1";
    private final String aimUserType = "2";
    private final String workLabel = "Work";
    /**
     * Storage attribute key holding the whole list text; queries, stores and update notices are
     * all matched on it.
     */
    private final int buddyListKey = 0;

    @Override // com.pelrara.sametime.storage.StorageServiceListener
    public void serviceUnavailable(StorageEvent event) {
        sendEvent(new BLEvent(this, BLEvent.BL_SERVICE_UNAVAILABLE));
    }

    @Override // com.pelrara.sametime.storage.StorageServiceListener
    public void serviceAvailable(StorageEvent event) {
        sendEvent(new BLEvent(this, BLEvent.BL_SERVICE_AVAILABLE));
    }

    private String userToString(BLUser user) {
        String userType = new String();
        String comm_name = new String();
        String blId = new String();
        String userName = user.getName();
        String nickName = user.getNickName();
        // A user of neither type gets an empty type code and community, so its line has neither.
        if (user instanceof STUser) {
            STUser temp = (STUser) user;
            blId = temp.getId().getId();
            userType = "1";
            comm_name = temp.getId().getCommunityName();
        } else if (user instanceof AimUser) {
            blId = ((AimUser) user).getBLId();
            userType = "2";
            // Fixed community text for AimUser lines, already written with ';' so it stays one
            // token.
            comm_name = "AOL;Instant;Messenger";
        }
        // Spaces become ';' so each field stays one whitespace-delimited token for parseUser,
        // which turns ';' back into spaces. Example: id "ab", name "A B", nickname "C", community
        // "X" gives "U ab1::X A;B,C".
        String escapedId = blId.replace(' ', ';');
        String escapedName = userName.replace(' ', ';');
        String escapedNickName = nickName.replace(' ', ';');
        return new StringBuffer().append("U").append(' ').append(escapedId).append(userType).append("::").append(comm_name).append(' ').append(escapedName).append(",").append(escapedNickName).toString();
    }

    private String groupToString(BLGroup group) {
        String blId = group.getBLId();
        String name = group.getName();
        String openStatus = "C";
        if (group.getGroupOpenStatus()) {
            openStatus = "O";
        }
        String groupType = "3";
        if (group instanceof PrivateGroup) {
            groupType = "2";
        }
        // Line format is G, the id with the type code appended, the name, then O or C; e.g. an
        // open private group "g1" named "Pals" gives "G g12 Pals O".
        String escapedId = blId.replace(' ', ';');
        String escapedName = name.replace(' ', ';');
        return new StringBuffer().append("G").append(' ').append(escapedId).append(groupType).append(' ').append(escapedName).append(' ').append(openStatus).toString();
    }

    @Override // com.pelrara.sametime.storage.StorageServiceListener
    public void attrQueried(StorageEvent event) {
        // The request id is removed here, as in attrStored.
        if (this.pendingRequests.remove(event.getRequestId()) != null) {
            // Result 0 is treated as success; any other value is forwarded as the reason of
            // BL_FAILED_RETRIEVED.
            if (event.getRequestResult() == 0) {
                Vector list = event.getAttrList();
                Enumeration e = list.elements();
                STAttribute attr = null;
                while (e.hasMoreElements() && attr == null) {
                    STAttribute temp = (STAttribute) e.nextElement();
                    if (temp.getKey() == buddyListKey) {
                        attr = temp;
                    }
                }
                if (attr != null) {
                    // parseBuddyList may return null, so listeners can get BL_RETRIEVED with no
                    // list.
                    BL bl = parseBuddyList(attr.getString());
                    sendEvent(new BLEvent(this, BLEvent.BL_RETRIEVED, bl));
                    return;
                }
                // A successful reply without the list key sends no event at all.
                return;
            }
            sendEvent(new BLEvent(this, BLEvent.BL_FAILED_RETRIEVED, event.getRequestResult()));
        }
    }

    @Override // com.pelrara.sametime.core.comparch.STCompImpl
    protected void processSTEvent(STEvent stEvent) {
        if (stEvent instanceof BLEvent) {
            BLEvent blEvent = (BLEvent) stEvent;
            // Id 10 is the event BLComp.getBuddyList builds and 11 the one setBuddyList builds
            // with its list; other BLEvent ids are ignored here.
            switch (blEvent.getId()) {
                case 10:
                    queryBuddyList();
                    return;
                case 11:
                    storeBuddyList(blEvent.getBL());
                    return;
                default:
                    return;
            }
        } else {
            super.processSTEvent(stEvent);
        }
    }

    /**
     * Returns null for null text, an unsupported version line, text without any group, or when
     * tokens run out, as with empty text.
     */
    protected BL parseBuddyList(String buddyBufferString) {
        BLGroup group = null;
        String version = null;
        Vector blGroups = new Vector();
        Vector group_users = new Vector();
        boolean noGroupSeen = true;
        boolean firstGroup = true;
        Debug.println(new StringBuffer().append("BLServiceImpl.readBuddyList--> BuddyList : ").append(buddyBufferString).toString());
        if (buddyBufferString != null) {
            try {
                // Only CR and LF separate lines and empty lines are skipped by the tokenizer, so
                // CRLF line ends yield one token per line.
                StringTokenizer st = new StringTokenizer(buddyBufferString, "\r\n");
                version = st.nextToken();
                if (isSupportedVersion(version)) {
                    while (st.hasMoreTokens()) {
                        // Lines not starting with G or U, and lines that fail to parse, give null
                        // and are skipped.
                        Object temp = parseEntry(st.nextToken(), version);
                        if (temp != null && (temp instanceof BLGroup)) {
                            // Users met before the first group are collected but then dropped,
                            // because the first group only resets group_users.
                            if (!firstGroup) {
                                // Each new group closes the previous one, which is stored with the
                                // users gathered since it was read.
                                blGroups.addElement(toPrivateGroup(group, group_users));
                            }
                            group_users = new Vector();
                            group = (BLGroup) temp;
                            noGroupSeen = false;
                            firstGroup = false;
                        } else if (temp != null && (temp instanceof BLUser)) {
                            group_users.addElement((BLUser) temp);
                        }
                    }
                    // Adds the final group; noGroupSeen is false exactly when at least one
                    // group has been seen.
                    if (!noGroupSeen) {
                        blGroups.addElement(toPrivateGroup(group, group_users));
                    }
                }
            } catch (NoSuchElementException ex) {
                ex.printStackTrace();
            }
        }
        if (blGroups.size() > 0) {
            return new BL(blGroups);
        }
        return null;
    }

    @Override // com.pelrara.sametime.core.comparch.STCompImpl
    protected void start() {
        Debug.println(new StringBuffer().append(this).append(" Started").toString());
    }

    protected String buddyListToString(BL blist) {
        if (blist == null) {
            sendEvent(new BLEvent(this, BLEvent.BL_SET_FAILED));
            return "";
        }
        StringBuffer buddyListString = new StringBuffer();
        buddyListString.append("Version=3.1.3");
        buddyListString.append("\r\n");
        Vector blGroups = blist.getblGroups();
        if (blGroups != null) {
            Enumeration e = blGroups.elements();
            while (e.hasMoreElements()) {
                BLGroup group = (BLGroup) e.nextElement();
                buddyListString.append(groupToString(group));
                buddyListString.append("\r\n");
                if (group instanceof PrivateGroup) {
                    Vector usersInGroup = ((PrivateGroup) group).getUsersInGroup();
                    if (usersInGroup != null) {
                        Enumeration e2 = usersInGroup.elements();
                        while (e2.hasMoreElements()) {
                            buddyListString.append(userToString((BLUser) e2.nextElement()));
                            buddyListString.append("\r\n");
                        }
                    }
                }
            }
        }
        return buddyListString.toString();
    }

    /**
     * A null group and public groups come back as is, so users listed under a public group are
     * discarded; a private group is rebuilt with the gathered users.
     */
    private BLGroup toPrivateGroup(BLGroup group, Vector users) {
        if (group == null || (group instanceof PublicGroup) || users == null) {
            return group;
        }
        return new PrivateGroup(group.getBLId(), group.getName(), group.getDesc(), group.getGroupOpenStatus(), users);
    }

    private void storeBuddyList(BL blist) {
        String buffer = buddyListToString(blist);
        // An empty string means buddyListToString got null and has already sent BL_SET_FAILED.
        if (buffer.equals("")) {
            return;
        }
        // Over-long text is cut at the limit, then back to just after its last comma: 30050 chars
        // whose last comma before the limit sits at index 29990 leave 29991 chars; with no comma
        // in the first 30000 the result is empty.
        if (buffer.length() > maxBufferLength) {
            String temp = buffer.substring(0, maxBufferLength);
            buffer = temp.substring(0, temp.lastIndexOf(",") + 1);
        }
        Debug.println(3, new StringBuffer().append("BLServiceImpl.setBuddyList--> buffer : ").append(buffer).toString());
        STAttribute attr = new STAttribute(buddyListKey, buffer);
        Integer requestId = this.storageService.storeAttr(attr);
        // Recorded so attrStored can recognise the reply to this request.
        this.pendingRequests.put(requestId, requestId);
    }

    private void queryBuddyList() {
        Integer requestId = this.storageService.queryAttr(buddyListKey);
        this.pendingRequests.put(requestId, requestId);
    }

    /**
     * Parses the text after the leading U; returns null if a token is missing, the text is
     * malformed or the type code is neither 1 nor 2.
     */
    private BLUser parseUser(String buddyUser) {
        String blId = "";
        String communityName = "";
        String userName = "";
        String nickName = "";
        BLUser user = null;
        try {
            StringTokenizer st = new StringTokenizer(buddyUser);
            String temp = st.nextToken().replace(';', ' ').trim();
            int indexJunction = temp.indexOf("::");
            String userType;
            // With "::" the type is the one character before it, the community follows it and the
            // id precedes it, so "ab1::X" gives id "ab", type "1", community "X"; without "::" the
            // last character is the type.
            if (indexJunction != -1) {
                userType = temp.substring(indexJunction - "1".length(), indexJunction);
                communityName = temp.substring(indexJunction + "::".length());
                blId = temp.substring(0, indexJunction - "1".length());
            } else {
                userType = temp.substring(temp.length() - 1);
                blId = temp.substring(0, temp.length() - 1);
            }
            // Example: "A;B,C" becomes "A B,C" and is split at index 3 into name "A B" and
            // nickname "C".
            String extraInfoString = st.nextToken().replace(';', ' ').trim();
            int index = extraInfoString.indexOf(",");
            // If the name part has a second comma the split happens there instead, so "A,B,C"
            // gives name "A,B" and nickname "C".
            int indexTemp = extraInfoString.indexOf(",", index + 1);
            if (indexTemp >= 0) {
                index = indexTemp;
            }
            // A trailing comma leaves the nickname empty. With no comma, index stays -1 and the
            // substring below throws, which the general catch turns into a null user.
            if (index < extraInfoString.length() - 1) {
                nickName = extraInfoString.substring(index + 1, extraInfoString.length());
            }
            userName = extraInfoString.substring(0, index);
            if (userType.equals("1")) {
                STId id = new STId(blId, communityName);
                user = new STBLUser(id, userName, "", nickName);
            } else if (userType.equals("2")) {
                user = new AimUser(blId, userName, "", nickName);
            }
        } catch (NoSuchElementException ex) {
            ex.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return user;
    }

    private BLGroup parseGroup(String buddyGroup) {
        BLGroup group = null;
        String group_name = "";
        try {
            StringTokenizer st = new StringTokenizer(buddyGroup);
            String token = st.nextToken();
            // The first token is the escaped id with the one-character type code on its end, e.g.
            // "g12" gives id "g1" and type "2".
            String escapedId = token.substring(0, token.length() - 1);
            String groupType = token.substring(token.length() - 1, token.length());
            String blId = escapedId.replace(';', ' ');
            int numLeftTokens = st.countTokens();
            boolean emptyName = true;
            // Takes every remaining token but the last as part of the name, joined by single
            // spaces; the last token is the open status.
            while (true) {
                int i = numLeftTokens;
                numLeftTokens = i - 1;
                if (i <= 1) {
                    break;
                }
                String nameToken = st.nextToken();
                if (emptyName) {
                    group_name = nameToken;
                    emptyName = false;
                } else {
                    group_name = new StringBuffer().append(group_name).append(" ").append(nameToken).toString();
                }
            }
            String groupName = group_name.replace(';', ' ');
            // Only a status starting with O counts as open; anything else is closed.
            boolean isOpen = st.nextToken().substring(0, 1).equals("O");
            if (groupType.equals("2")) {
                // Users are attached later by parseBuddyList through toPrivateGroup; any type code
                // other than 2 or 3 returns null.
                return new PrivateGroup(blId, groupName, "", isOpen, null);
            }
            if (groupType.equals("3")) {
                // Public groups get an STId in the logged-in user's own community, since the line
                // stores no community.
                group = new PublicGroup(new STId(blId, this.communityService.getLogin().getMyUserInstance().getCommunityName()), groupName, "", isOpen);
            }
            return group;
        } catch (NoSuchElementException ex) {
            ex.printStackTrace();
            return group;
        }
    }

    @Override // com.pelrara.sametime.storage.StorageServiceListener
    public void attrUpdated(StorageEvent event) {
        int[] attrKeys = event.getUpdatedKeys();
        for (int j = 0; j < attrKeys.length; j++) {
            // One BL_UPDATED is sent when the list key is among the changed keys; the event
            // carries no list.
            if (attrKeys[j] == buddyListKey) {
                sendEvent(new BLEvent(this, BLEvent.BL_UPDATED));
                return;
            }
        }
    }

    public BLServiceImpl(STSession session) throws DuplicateObjectException {
        super("com.pelrara.sametime.buddylist.BLComp", session);
        this.pendingRequests = new Hashtable();
        // Registers for storage callbacks at once, so replies and availability changes reach this
        // object from construction on.
        this.storageService = (StorageService) session.getCompApi("com.pelrara.sametime.storage.StorageService");
        this.storageService.addStorageServiceListener(this);
        // Used only by parseGroup to find the community for public group ids.
        this.communityService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
    }

    private Object parseEntry(String buddyData, String version) {
        Object temp = null;
        // Only the first character selects the parser, which gets the rest of the line; any other
        // lead character gives null.
        if (buddyData.substring(0, 1).equals("G")) {
            temp = parseGroup(buddyData.substring(1));
        } else if (buddyData.substring(0, 1).equals("U")) {
            temp = parseUser(buddyData.substring(1));
        }
        return temp;
    }

    @Override // com.pelrara.sametime.storage.StorageServiceListener
    public void attrStored(StorageEvent event) {
        if (this.pendingRequests.remove(event.getRequestId()) != null) {
            // Unlike attrQueried, a failure sends BL_SET_FAILED without the result code, and
            // success re-parses the text returned by storage.
            if (event.getRequestResult() == 0) {
                Vector list = event.getAttrList();
                Enumeration e = list.elements();
                STAttribute attr = null;
                while (e.hasMoreElements() && attr == null) {
                    STAttribute temp = (STAttribute) e.nextElement();
                    if (temp.getKey() == buddyListKey) {
                        attr = temp;
                    }
                }
                if (attr != null) {
                    Debug.println("BLServiceImple.attrStored : readBuddyList");
                    BL bl = parseBuddyList(attr.getString());
                    sendEvent(new BLEvent(this, BLEvent.BL_SET_SUCCEEDED, bl));
                    return;
                }
                return;
            }
            sendEvent(new BLEvent(this, BLEvent.BL_SET_FAILED));
        }
    }

    @Override // com.pelrara.sametime.core.comparch.STCompImpl
    protected void stop() {
        Debug.println(new StringBuffer().append(this).append(" Stopped").toString());
    }

    private boolean isSupportedVersion(String version) {
        boolean isSupported = false;
        String supportedVersion = version.trim();
        if (supportedVersion.equals("Version=3.1.3") || supportedVersion.equals("Version=3.1.2")) {
            isSupported = true;
        }
        return isSupported;
    }
}
