package com.pelrara.sametime.chatui;

import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.wih.WihEvent;
import com.pelrara.sametime.wih.WihInfo;
import com.pelrara.sametime.wih.WihService;
import com.pelrara.sametime.wih.WihServiceListener;

import java.io.IOException;
import java.util.Vector;

/**
 * The model behind one chat window: a two-party chat over an Im of the chat type, or a
 * conference held in a place. A two-party chat opens its Im with the first line sent, and turns
 * into a conference by sending the partner an invitation over it. The Im listeners hear the
 * two-party chat, the conference listeners the conference.
 */
public class ChatModel implements ImListener, WihServiceListener {

    /**
     * A two-party chat over the Im.
     */
    ChatModel(STSession session, Im im) {
        this(session);
        this.im = im;
        partner = im.getPartner();
        encLevel = EncLevel.ENC_LEVEL_NONE;
        im.addImListener(this);
    }

    /**
     * A conference in the place, which enterPlace enters; its invitations carry the activities.
     */
    ChatModel(STSession session, WihInfo confInfo, Vector activities, EncLevel encLevel) {
        this(session);
        this.confInfo = confInfo;
        this.activities = activities;
        this.encLevel = encLevel;
    }

    private ChatModel(STSession session) {
        this.session = session;
        chatUI = (ChatUIComp)session.getCompApi(ChatUIComp.COMP_NAME);
        communityService = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        imService = (InstantMessagingService)session.getCompApi(ImComp.COMP_NAME);
        wihService = (WihService)session.getCompApi(WihService.COMP_NAME);
        awarenessService = (AwarenessService)session.getCompApi(AwarenessComp.COMP_NAME);
    }

    public STSession getSession() {
        return session;
    }

    public boolean isInConfMode() {
        return confInfo != null;
    }

    public boolean isPlacesModel() {
        return confInfo != null;
    }

    /**
     * The conference's place; null in a two-party chat.
     */
    public WihInfo getConfInfo() {
        return confInfo;
    }

    /**
     * Null in a conference.
     */
    public STUser getPartner() {
        return partner;
    }

    public STUserStatus getPartnerStatus() {
        if (partner == null || awarenessService == null)
            return null;
        return awarenessService.findUserStatus(partner);
    }

    public boolean isViewEnabled() {
        return !closed;
    }

    /**
     * Only a two-party chat is encrypted: its Im is; a place is not.
     */
    public boolean isEncrypted() {
        return confInfo == null && im.isEncrypted();
    }

    public boolean isMeetingEnabled() {
        return chatUI.isMeetingEnabled();
    }

    public boolean canUpgradeToMeeting(STSession session) {
        return isMeetingEnabled();
    }

    synchronized void enterPlace() {
        wihService.addWihServiceListener(this);
        placeId = wihService.enterPlace(confInfo);
    }

    /**
     * The event is of this chat's place; it waits for enterPlace to have the place's id.
     */
    private synchronized boolean inPlace(WihEvent event) {
        return event.getPlaceId().equals(placeId);
    }

    /**
     * Sends the line and tells the listeners of it; lines wait for the Im to open or the place to
     * be entered. The first line opens the Im of a two-party chat.
     */
    void sendText(String text) {
        synchronized (this) {
            if (open)
                sendNow(text);
            else {
                if (confInfo == null && pendingTexts.isEmpty())
                    im.open();
                pendingTexts.addElement(text);
            }
        }
        fireMessage(new ChatMessage(communityService.getLogin().getMyUserInstance(), text, true));
    }

    private void sendNow(String text) {
        if (confInfo != null)
            wihService.sendText(placeId, text);
        else
            im.sendText(text);
    }

    /**
     * The Im is open or the place entered: the lines and invitations that waited go out. The
     * partner of a chat turned into a conference is invited over the chat's Im.
     */
    private void opened() {
        synchronized (this) {
            open = true;
            for (int i = 0; i < pendingTexts.size(); i++)
                sendNow((String)pendingTexts.elementAt(i));
            pendingTexts.removeAllElements();
            if (invitePartner)
                im.sendData(ChatConstants.INVITATION, 0,
                    new Invitation(confInfo.getDisplayName(), "", confInfo.getPlaceName(), activities).toByteArray());
            invitePartner = false;
            for (int i = 0; i < pendingInvitations.size(); i++)
                ((Im)pendingInvitations.elementAt(i)).open();
            pendingInvitations.removeAllElements();
        }
        fireEnabled(true);
    }

    void userTyping() {
        if (confInfo == null && im.isOpen())
            im.sendData(ChatConstants.TYPING, 0, null);
    }

    /**
     * Ends the chat and tells the other side; the listeners hear it closed.
     */
    public void closeChat() {
        closed = true;
        if (im != null && im.isOpen())
            im.close(0);
        if (placeId != null)
            wihService.leavePlace(placeId);
        Vector current = chatListeners;
        for (int i = 0; i < current.size(); i++)
            ((ChatModelListener)current.elementAt(i)).chatClosed();
    }

    /**
     * Turns the two-party chat into a conference in a new place (or the named one): the partner
     * is invited over the chat's Im, the users by invitations.
     */
    public void switchToConference(STSession session, String placeName, EncLevel encLevel, STUser users[], String subject) {
        confInfo = new WihInfo(placeName == null ? chatUI.newPlaceName() : placeName, subject);
        activities = ChatConstants.getActivities(MeetingTypes.ST_CHAT_MEETING, false);
        this.encLevel = encLevel;
        invitePartner = true;
        switchedToConference();
        inviteToConference(users, subject);
    }

    /**
     * Invites the users to this conference, each over an Im of the invitation type.
     */
    public void inviteToConference(STUser users[], String subject) {
        invite(users, subject, "");
    }

    /**
     * The invitations go out once this user is in the place.
     */
    synchronized void invite(STUser users[], String topic, String message) {
        for (int i = 0; i < users.length; i++) {
            Im invitationIm = imService.createIm(users[i], encLevel, ChatConstants.INVITATION_IM_TYPE);
            new Invitation(topic, message, confInfo.getPlaceName(), activities).listen(this, invitationIm);
            if (open)
                invitationIm.open();
            else
                pendingInvitations.addElement(invitationIm);
        }
    }

    /**
     * Invites those of this chat to a new meeting with the activities of the types.
     */
    public void upgradeToMeeting(Vector types, boolean withChat) {
        Vector meetingActivities = new Vector();
        for (int i = 0; i < types.size(); i++) {
            Vector typeActivities = ChatConstants.getActivities((MeetingTypes)types.elementAt(i), withChat);
            for (int j = 0; j < typeActivities.size(); j++)
                if (!meetingActivities.contains(typeActivities.elementAt(j)))
                    meetingActivities.addElement(typeActivities.elementAt(j));
        }
        STUser users[];
        if (confInfo == null)
            users = new STUser[] {partner};
        else {
            users = new STUser[members.size()];
            members.copyInto(users);
        }
        chatUI.createConference(chatUI.getConferenceTopic(), "", meetingActivities, encLevel, users);
    }

    void invitationDeclined(STUser user, int reason) {
        Vector current = confListeners;
        for (int i = 0; i < current.size(); i++)
            ((ConfModelListener)current.elementAt(i)).invitationDeclined(user, reason);
    }

    public synchronized void addChatModelListener(ChatModelListener listener) {
        chatListeners = changed(chatListeners, listener, true);
    }

    public synchronized void addImModelListener(ImModelListener listener) {
        imListeners = changed(imListeners, listener, true);
    }

    public synchronized void removeImModelListener(ImModelListener listener) {
        imListeners = changed(imListeners, listener, false);
    }

    public synchronized void addConfModelListener(ConfModelListener listener) {
        confListeners = changed(confListeners, listener, true);
    }

    public void imOpened(ImEvent event) {
        opened();
    }

    public void openImFailed(ImEvent event) {
        imClosed(event);
    }

    /**
     * A partner who closes the chat closes its Im with 0: they left.
     */
    public void imClosed(ImEvent event) {
        if (confInfo != null || closed)
            return;
        open = false;
        fireEnabled(false);
        Vector current = imListeners;
        for (int i = 0; i < current.size() && event.getReason() == 0; i++)
            ((ImModelListener)current.elementAt(i)).partnerLeft(partner);
    }

    public void textReceived(ImEvent event) {
        if (confInfo == null)
            fireMessage(new ChatMessage(partner, event.getText(), false));
    }

    /**
     * The partner types, or invites this user to the conference the chat turns into.
     */
    public void dataReceived(ImEvent event) {
        if (confInfo != null)
            return;
        if (event.getDataType() == ChatConstants.TYPING) {
            Vector current = imListeners;
            for (int i = 0; i < current.size(); i++)
                ((ImModelListener)current.elementAt(i)).partnerResponding(partner);
        }
        else if (event.getDataType() == ChatConstants.INVITATION) {
            try {
                Invitation invitation = new Invitation(event.getData());
                confInfo = new WihInfo(invitation.placeName, invitation.topic);
                activities = invitation.activities;
                switchedToConference();
            }
            catch (IOException e) {
                Debug.println("ChatModel: bad invitation " + e);
            }
        }
    }

    public void placeEntered(WihEvent event) {
        if (!inPlace(event))
            return;
        opened();
        for (int i = 0; i < event.getUsers().length; i++)
            if (!event.getUsers()[i].equals(communityService.getLogin().getMyUserInstance()))
                userEnteredPlace(event.getUsers()[i]);
    }

    public void enterPlaceFailed(WihEvent event) {
        placeLeft(event);
    }

    public void placeLeft(WihEvent event) {
        if (!inPlace(event))
            return;
        wihService.removeWihServiceListener(this);
        open = false;
        if (!closed)
            fireEnabled(false);
    }

    public void userEnteredPlace(WihEvent event) {
        if (inPlace(event))
            userEnteredPlace(event.getUser());
    }

    public void userLeftPlace(WihEvent event) {
        if (!inPlace(event))
            return;
        members.removeElement(event.getUser());
        Vector current = confListeners;
        for (int i = 0; i < current.size(); i++)
            ((ConfModelListener)current.elementAt(i)).userLeft(event.getUser());
    }

    public void textReceived(WihEvent event) {
        if (inPlace(event))
            fireMessage(new ChatMessage(event.getUser(), event.getText(), false));
    }

    public void dataReceived(WihEvent event) {
    }

    private void userEnteredPlace(STUser user) {
        members.addElement(user);
        Vector current = confListeners;
        for (int i = 0; i < current.size(); i++)
            ((ConfModelListener)current.elementAt(i)).userEntered(user);
    }

    private void switchedToConference() {
        open = false;
        Vector current = imListeners;
        for (int i = 0; i < current.size(); i++)
            ((ImModelListener)current.elementAt(i)).switchedToConference();
        enterPlace();
    }

    private void fireMessage(ChatMessage message) {
        Vector current = chatListeners;
        for (int i = 0; i < current.size(); i++)
            ((ChatModelListener)current.elementAt(i)).chatMessage(message);
    }

    private void fireEnabled(boolean enabled) {
        Vector current = chatListeners;
        for (int i = 0; i < current.size(); i++)
            ((ChatModelListener)current.elementAt(i)).chatEnabled(enabled);
    }

    private static Vector changed(Vector listeners, Object listener, boolean add) {
        Vector updated = (Vector)listeners.clone();
        if (add)
            updated.addElement(listener);
        else
            updated.removeElement(listener);
        return updated;
    }

    private STSession session;
    private ChatUIComp chatUI;
    private CommunityService communityService;
    private InstantMessagingService imService;
    private WihService wihService;
    private AwarenessService awarenessService;
    private Im im;
    private STUser partner;
    private WihInfo confInfo;
    private Integer placeId;
    private Vector activities;
    private EncLevel encLevel;
    private Vector members = new Vector();
    private Vector pendingTexts = new Vector();
    private Vector pendingInvitations = new Vector();
    private boolean invitePartner;
    private boolean open;
    private boolean closed;
    private Vector chatListeners = new Vector();
    private Vector imListeners = new Vector();
    private Vector confListeners = new Vector();
}
