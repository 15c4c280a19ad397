/*
 * Acts as the session's chat component. It registers the chat and invitation Im types and opens a
 * ChatFrame for each incoming chat Im, and turns an incoming Im of any other type into an
 * Invitation. It starts two-party chats once the partner's status is known, and creates or joins
 * conferences by building a place-based ChatModel and entering the place. It watches the server,
 * stores its attributes and answers the feature checks from them. The window settings are plain
 * flags held for the frames to read.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.StatusEvent;
import com.pelrara.sametime.awareness.StatusListener;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;
import com.pelrara.sametime.wih.WihInfo;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The chat user interface. It opens a window for each chat this user starts and for each one
 * others start with this user, and shows the invitations to conferences. It needs the STBase,
 * ImComp, WihComp, AwarenessComp and ResourceLoaderComp of the session to be registered first.
 * The meeting features follow the server's attributes 9001 (meetings), 9002 (audio), 9003
 * (video), 9024 (application sharing) and 9025 (whiteboard).
 */
public class ChatUIComp extends STComp
    implements ChatUI, ImServiceListener, LoginListener, AttributeListener, StatusListener {

    public static final String COMP_NAME = "com.pelrara.sametime.chatui.ChatUIComp";

    public ChatUIComp(STSession session) throws DuplicateObjectException {
        super(COMP_NAME, session);
        this.session = session;
        // The component registers itself before it looks up the others, so ChatModel can later
        // find it under COMP_NAME.
        session.registerComponent(getName(), this);
        bundle = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/chatui");
        imService = (InstantMessagingService)session.getCompApi(ImComp.COMP_NAME);
        imService.registerImType(ChatConstants.CHAT_IM_TYPE);
        imService.registerImType(ChatConstants.INVITATION_IM_TYPE);
        imService.addImServiceListener(this);
        awarenessService = (AwarenessService)session.getCompApi(AwarenessComp.COMP_NAME);
        // Adding the keys to the filter makes attribute events carry them; the watch list's
        // attribute listener then stores them in serverAttributes.
        awarenessService.addToAttrFilter(new int[] {9001, 9002, 9003, 9024, 9025});
        watchList = awarenessService.createWatchList();
        watchList.addAttrListener(this);
        watchList.addStatusListener(this);
        communityService = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        communityService.addLoginListener(this);
        // When the session is already logged in, no login event will come, so loggedIn is called
        // directly; it does not read its event, so null is accepted.
        if (communityService.isLoggedIn())
            loggedIn(null);
    }

    /**
     * Opens a chat in send mode once the user's status is known.
     */
    public void create1On1ChatById(STUser user) {
        // If the status is not known yet, the user is queued and watched, and userStatusChanged
        // opens the chat when the status arrives.
        if (awarenessService.findUserStatus(user) != null)
            open1On1Chat(user);
        else {
            pendingChats.addElement(user);
            watchList.addItem(user);
        }
    }

    public void createConferenceChat(String topic, String message, boolean encrypted, STUser users[]) {
        createMeeting(MeetingTypes.ST_CHAT_MEETING, topic, message, encrypted, users);
    }

    /**
     * The meeting's tools are not run here: its chat is a conference, and the invitations carry
     * the activities.
     */
    public void createMeeting(MeetingTypes type, String title, String message, boolean encrypted, STUser users[]) {
        // Choosing encryption picks the RC2 128-bit level, otherwise no encryption. The chat
        // activity always heads the list because withChat is true.
        createConference(title, message, ChatConstants.getActivities(type, true),
            encrypted ? EncLevel.ENC_LEVEL_RC2_128 : EncLevel.ENC_LEVEL_NONE, users);
    }

    void createConference(String topic, String message, Vector activities, EncLevel encLevel, STUser users[]) {
        // The invitations are made after enterPlace, so they wait in the model's pending list
        // until placeEntered opens the model and sends them.
        ChatModel model = new ChatModel(session, new WihInfo(newPlaceName(), topic), activities, encLevel);
        new ChatFrame(model);
        model.enterPlace();
        model.invite(users, topic, message);
    }

    /**
     * The invitation was accepted: its conference's window opens.
     */
    void joinConference(Invitation invitation) {
        // A joined conference always uses no encryption, whatever the invitation's Im used.
        ChatModel model = new ChatModel(session, new WihInfo(invitation.placeName, invitation.topic),
            invitation.activities, EncLevel.ENC_LEVEL_NONE);
        new ChatFrame(model);
        model.enterPlace();
    }

    public void imReceived(ImEvent event) {
        Im im = event.getIm();
        // A chat Im opens a frame in receive mode, titled with the partner's name. Only the two
        // registered types reach here, so any other Im is an invitation.
        if (im.getType() == ChatConstants.CHAT_IM_TYPE)
            new ChatFrame(new ChatModel(session, im), false, im.getPartner().getDisplayName());
        else
            new Invitation(this, im);
    }

    public void userStatusChanged(StatusEvent event) {
        // removeElement returns true only for a queued user, so status changes of other watched
        // users, the server among them, open no chat.
        if (pendingChats.removeElement(event.getWatchedUser()))
            open1On1Chat(event.getWatchedUser());
    }

    private void open1On1Chat(final STUser user) {
        // The Im is created on the calling thread; only the frame is built on the event thread.
        final Im im = imService.createIm(user, EncLevel.ENC_LEVEL_RC2_128, ChatConstants.CHAT_IM_TYPE);
        // The frame shows at once: on the AWT event thread, which lays frames out too.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ChatFrame(new ChatModel(session, im), true, user.getDisplayName());
            }
        });
    }

    /**
     * A place name no other conference has: this user's id, the time and a count.
     */
    synchronized String newPlaceName() {
        // The count is raised before use and the method is synchronized, so two calls in the same
        // millisecond still differ. Example: id u1 at time 1000 gives "u1-1000-1", and a second
        // call gives "u1-1000-2".
        return communityService.getLogin().getMyUserInstance().getId().getId() + "-"
            + System.currentTimeMillis() + "-" + ++placeCount;
    }

    String getConferenceTopic() {
        // The CONF_TOPIC bundle pattern is filled with this user's display name.
        return bundle.formatString("CONF_TOPIC", communityService.getLogin().getMyUserInstance().getDisplayName());
    }

    STBundle getBundle() {
        return bundle;
    }

    Frame getMainFrame() {
        // Without a mainFrame session property, each call returns a new Frame that has never been
        // shown.
        Frame frame = (Frame)session.getSessionProperty("mainFrame");
        if (frame == null)
            return new Frame();
        return frame;
    }

    public void loggedIn(LoginEvent event) {
        // Watching the server is what brings its attributes to attrChanged.
        watchList.addItem(communityService.getLogin().getServer());
    }

    public void loggedOut(LoginEvent event) {
    }

    public void attrChanged(AttributeEvent event) {
        STExtendedAttribute attributes[] = event.getAttributeList();
        // Each attribute is stored under its key, replacing any earlier value for that key.
        for (int i = 0; i < attributes.length; i++)
            serverAttributes.put(Integer.valueOf(attributes[i].getKey()), attributes[i]);
    }

    public void attrRemoved(AttributeEvent event) {
        // Once removed, the key reads as disabled in isEnabled.
        serverAttributes.remove(Integer.valueOf(event.getAttributeKey()));
    }

    public void attrContentQueried(AttributeEvent event) {
    }

    public void queryAttrContentFailed(AttributeEvent event) {
    }

    private boolean isEnabled(int key) {
        STExtendedAttribute attribute = (STExtendedAttribute)serverAttributes.get(Integer.valueOf(key));
        // A feature is on only when the server sent its attribute with a non-zero value; a missing
        // attribute counts as off.
        return attribute != null && attribute.getInt() != 0;
    }

    boolean isMeetingEnabled() {
        return isEnabled(9001);
    }

    public boolean isAudioEnabled() {
        return isEnabled(9002);
    }

    public boolean isVideoEnabled() {
        return isEnabled(9003);
    }

    public boolean isAppShareEnabled() {
        return isEnabled(9024);
    }

    public boolean isWhiteBoardEnabled() {
        return isEnabled(9025);
    }

    public ChatFactory getChatFactory() {
        return chatFactory;
    }

    public boolean getToFrontOnMessage() {
        return toFrontOnMessage;
    }

    public void setToFrontOnMessage(boolean toFront) {
        toFrontOnMessage = toFront;
    }

    public boolean getBlinkOnMessage() {
        return blinkOnMessage;
    }

    public void setBlinkOnMessage(boolean blink) {
        blinkOnMessage = blink;
    }

    public boolean getBeepOnMessage() {
        return beepOnMessage;
    }

    public void setBeepOnMessage(boolean beep) {
        beepOnMessage = beep;
    }

    private STSession session;
    private STBundle bundle;
    private CommunityService communityService;
    private InstantMessagingService imService;
    private AwarenessService awarenessService;
    private WatchList watchList;
    private DefaultChatFactory chatFactory = new DefaultChatFactory();
    /**
     * Server attributes by Integer key; filled by attrChanged and read by isEnabled.
     */
    private Hashtable serverAttributes = new Hashtable();
    /**
     * Users whose chat waits for their status; create1On1ChatById adds them and userStatusChanged
     * removes them.
     */
    private Vector pendingChats = new Vector();
    private boolean toFrontOnMessage = true;
    private boolean blinkOnMessage;
    private boolean beepOnMessage = true;
    /**
     * Raised by newPlaceName for each place name it makes.
     */
    private int placeCount;
}
