/*
 * Runs an AWT chat window over a ChatModel in one of three modes held in chatMode: send mode, a
 * two-party conversation, or a conference. Construction resolves services and the resource bundle
 * through the session, builds the panel layout and registers model listeners. The first setVisible
 * call after layout then packs and positions the frame, builds the menu bar and buttons for the
 * current mode, and installs keyboard handlers. switchToPartnerMode and switchToConferenceMode
 * remove the old key handler, rebuild menus and buttons through initLayout and install a new one,
 * while onAction routes button and menu clicks by comparing the event source with the stored
 * items. Hiding the frame disposes it.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.ImagePanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>ChatFrame</code> is a generic window that can be
 * used for one-on-one text chatting or conferencing. It supports both
 * text based chats and inter-client file transfers.
 *
 * @see com.pelrara.sametime.chatui.ChatPanel
 * @see com.pelrara.sametime.chatui.ChatModel
 * @see com.pelrara.sametime.chatui.ChatUI
 */
public class ChatFrame extends Frame {
	/**
	 * Lock images swapped in the statusbar to show the encryption state; createStatusbar and
	 * setEncryptedIcon both choose between them.
	 */
	private static final String RES_ENC_NO_ENCRYPT_KEY = "images/no_encrypt_key.gif";
	private static final String RES_ENCRYPT_KEY = "images/encrypt_key.gif";

	/*
	 * Listeners
	 */

	ChatEditHandler chatEditListener;
	/**
	 * Each handler is built around this frame in createListeners, which both constructors call
	 * before anything registers them.
	 */
	MenuActionHandler menuActionListener;
	ConfModelHandler confModelListener;
	ImModelHandler imModelListener;
	ChatModelHandler chatModelListener;
	InviteDialogListener inviteListener;

	/**
	 * Set by initLayout; while false, the next setVisible after layout packs, positions and lays
	 * out the frame, so menus and buttons are built on first show rather than in the constructor.
	 */
	private boolean sizeApplied;
	/**
	 * Last value passed to setSendEnabled; setupButtons reads it so buttons rebuilt after a mode
	 * switch keep the current enabled state.
	 */
	private boolean sendEnabled;

	/**
	 * Becomes true at the end of buildLayout; until then setVisible only records the request in
	 * pendingVisible and onChatMessage ignores messages.
	 */
	private boolean initialized;
	private boolean pendingVisible;

	private ChatUI chatUI;
	/**
	 * The open invite dialog, or null; showInviteDialog reuses it, and accepting, closing or
	 * hiding the frame clears it.
	 */
	private Dialog inviteDialog;
	private ButtonsPanel buttonsPanel;
	private Statusbar statusbar;

	private MenuItem clearAllItem;
	private MenuItem pasteItem;
	private MenuItem copyItem;
	private MenuItem cutItem;

	private MenuItem closeItem;
	private MenuItem addToListItem;
	private MenuItem sendFileItem;
	private MenuItem collaborateItem;
	private MenuItem videoItem;
	private MenuItem chatItem;
	private MenuItem shareItem;
	private MenuItem audioItem;
	private MenuItem upgradeItem;
	private MenuItem inviteItem;

	private Menu peopleMenu;

	private Button closeButton;
	private Button inviteButton;

	Button sendButton;

	/**
	 * Last listener passed to addChatAreaListener, kept so closeChat can remove it from the chat
	 * panel.
	 */
	private ChatAreaListener chatAreaListener;

	/**
	 * Non-null while an upgrade dialog is open, so showUpgradeDialog raises it instead of opening
	 * a second one; upgradeToMeeting resets it.
	 */
	UpgradeDialog upgradeDialog;

	private KeyHandler keyHandler;
	private CommunityService communityService;
	private FileTransferUI fileTransferUI;
	private ResourceLoaderService resourceLoader;
	private STBundle bundle;
	/**
	 * Stays false until the first setVisible after layout installs a key handler; the mode
	 * switches set it themselves after swapping handlers.
	 */
	private boolean keysInstalled;
	/**
	 * Tracks window activation; a message arriving while it is true pulls focus and may start
	 * blinking.
	 */
	private boolean windowInactive;
	private BlinkThread blinkThread;

	// 1: send mode, 2: conversation with a partner, 3: conference
	int chatMode = 1;

	/**
	 * Lower bound applied by getPreferredSize, read from the bundle's send-frame width and height.
	 */
	private Dimension minimumSize;

	private ChatModel chatModel;

	ChatPanel chatPanel;

/*
 * Initialize layout components
 */
	private void initLayout() {
		// buildMenuBar returns at once in send mode, so send frames have no menu; setupButtons
		// replaces the buttons and needs buttonsPanel, which buildLayout creates.
		buildMenuBar();
		setupButtons();

		// The size is recomputed after the rebuild and never falls below minimumSize; a 300x200
		// layout with a 400x150 minimum gives a 400x200 frame.
		Dimension d = getPreferredSize();
		setSize(d);

		// a shown frame lays out the buttons and menu just rebuilt
		if (isVisible()) {
			validate();
		}
		sizeApplied = true;
	}

	/**
	 * Only chat-meeting invitations act here; other activity types just clear the dialog. A frame
	 * already in conference adds the users to it, while a conversation moves to a new conference
	 * on the same session with the given URL and encryption level.
	 */
	void handleInviteAccepted(Dialog d, String theUrl, String theSubject, STUser[] theUsers, EncLevel theEncLevel, Vector activities) {
		inviteDialog = null;
		if (ChatConstants.getMeetingType(activities).equals(MeetingTypes.ST_CHAT_MEETING)) {
			if (chatModel.isInConfMode()) {
				chatModel.inviteToConference(theUsers, theSubject);
			}
			else {
				chatModel.switchToConference(chatModel.getSession(), theUrl, theEncLevel, theUsers, theSubject);
			}
		}
	}

	void onUserStatusChange(STUser user) {
		// Any status change clears the status line; the user argument is not used.
		if (statusbar != null) statusbar.setStatus("");
	}

/*
 * Build GUI layout
 */
	private void buildLayout(String toUserName) {
		// Send mode shows a fixed title; the other modes show the name with the current time
		// through setConversationTitle.
		if (chatMode == 1)
			setTitle(bundle.getString("SEND_TITLE"));
		else
			setConversationTitle(toUserName);

		DefaultChatFactory chatFactory = (DefaultChatFactory)chatUI.getChatFactory();

		setBackground(SystemColor.control);
		setLayout(new BorderLayout(0,4));

		// The factory may supply panels for three slots (1 above the chat, 2 above the buttons, 3
		// below them); null leaves the slot empty.
		Panel northPanel = chatFactory.getCustomizedPanels(1, this);
		if (northPanel != null)
			add("North", northPanel);
		add("Center", chatPanel);

		Panel southPanel = new Panel(new BorderLayout(0,4));

		buttonsPanel = new ButtonsPanel();
		// Always a panel, empty unless the partner shows the mobile status, so the West slot
		// beside the buttons is always filled.
		Panel mobilePanel = createMobilePanel();

		southPanel.add("Center", buttonsPanel);
		southPanel.add("West", mobilePanel);

		Panel southSouthPanel = new Panel(new BorderLayout(0, 4));
		Panel customPanel = chatFactory.getCustomizedPanels(3, this);

		southSouthPanel.add("North", southPanel);

		if (customPanel != null)
			southSouthPanel.add("South", customPanel);

		Panel southPanels = new Panel(new  BorderLayout(0, 4));
		customPanel = chatFactory.getCustomizedPanels(2, this);
		if (customPanel != null)
			southPanels.add("North", customPanel);

		southPanels.add("Center", southSouthPanel);

		// The statusbar sits at the very bottom, under the buttons and both custom slots.
		createStatusbar();
		southPanels.add("South", statusbar);

		add("South", southPanels);

		registerWindowListener();

		blinkThread = new BlinkThread(this, bundle.getString("BLINKING_MESSAGE"));

		// initialized flips only after every component exists; a setVisible made earlier is
		// replayed now with its stored value.
		initialized = true;
		if (pendingVisible)
			setVisible(true);

		// setSendEnabled stores the flag even though the buttons are not built yet, so
		// setupButtons applies it later.
		if (!chatModel.isViewEnabled())
			setSendEnabled(false);

		// Clearing the status last also replaces any text that setSendEnabled(false) just wrote.
		statusbar.setStatus("");
	}

/**
 * Create event listeners
 */
	private void createListeners() {
		// The handlers must exist before the constructors register them with the chat panel and
		// the model, and before buildMenuBar and setupButtons attach menuActionListener.
		inviteListener = new InviteDialogListener(this);
		chatModelListener = new ChatModelHandler(this);
		imModelListener = new ImModelHandler(this);
		confModelListener = new ConfModelHandler(this);
		menuActionListener = new MenuActionHandler(this);
		chatEditListener = new ChatEditHandler(this);
	}


/**
 * Position this frame
 */
	protected void positionFrame() {
		ChatFactory chatFactory = chatUI.getChatFactory();
		// Placement is left to the chat factory; setVisible calls this once, after pack and before
		// initLayout sets the final size.
		chatFactory.position(this);
	}

/**
 * Get preferred frame size, never smaller than the minimum frame size
 */
	public Dimension getPreferredSize() {
		Dimension layoutSize = super.getPreferredSize();

		// Each dimension is clamped separately: a layout size of 300x200 with a 400x150 minimum
		// yields 400x200.
		int width = (layoutSize.width < minimumSize.width) ? minimumSize.width : layoutSize.width;
		int height = (layoutSize.height < minimumSize.height) ? minimumSize.height : layoutSize.height;

		return new Dimension(width, height);
	}

/**
 * Create frame buttons
 */
	private void setupButtons() {
		// Old buttons are removed first because initLayout calls this again on each mode switch.
		buttonsPanel.removeAll();
		String[] buttons;
		// Send mode has Send and Close; the other modes put Invite between them, so Close always
		// takes the last slot.
		if (chatMode == 1)
			buttons = new String[2];
		else
			buttons = new String[3];

		buttons[0] = bundle.getString("BTN_LBL_SEND");

		if (chatMode != 1)
			buttons[1] = bundle.getString("BTN_LBL_INVITE");

		String closeKey = "BTN_LBL_CLOSE";
		if (chatMode == 3)
			closeKey = "BTN_LBL_CLOSE_CONF";

		buttons[buttons.length - 1] = bundle.getString(closeKey);
		buttonsPanel.setButtons(buttons, menuActionListener, ButtonsPanel.RIGHT);

		// Buttons are looked up again by label, so the fields point at the new buttons that
		// onAction compares against.
		sendButton = buttonsPanel.getButton(buttons[0]);
		sendButton.setEnabled(sendEnabled);

		if (chatMode != 1) {
			inviteButton = buttonsPanel.getButton(buttons[1]);
			// Here Invite follows sendEnabled alone; setSendEnabled also turns it off for an
			// external partner in conversation mode.
			inviteButton.setEnabled(sendEnabled);
		}
		closeButton = buttonsPanel.getButton(buttons[buttons.length - 1]);
	}

/**
 * Send a file to the selected user
 */
	protected void sendFile() {
		// getSelectedUsers sets this flag for the selection; when set, the transfer stops with a
		// warning dialog owned by the main frame.
		STBoolean foundNonStUsers = new STBoolean(false);
		STUser[] users = chatPanel.getSelectedUsers(true, foundNonStUsers);
		if (foundNonStUsers.getValue()) {
			Image warnImage = ImageResources.getInstance().getImage("images/alert.gif");
			String[] msg = bundle.formatStringArray("NON_ST_USERS_IN_CHAT");
			String[] buttons = bundle.formatStringArray("BTN_LBL_OK");

			String stTitle = bundle.getString("SAMETIME_TITLE");
			UbqDialog d = new UbqDialog(getMainFrame(), stTitle, msg, buttons);
			d.setImage(warnImage);
			d.setVisible(true);
			return;
		}
		// A file is offered only when exactly one user is returned; zero or several send nothing.
		if (users.length == 1) {
			fileTransferUI.sendFile(users[0]);
		}
	}

	private void startMeeting(MeetingTypes type) {
		STUser[] partners = chatPanel.getSelectedUsers();
		// A chat with exactly one selected partner opens a one-on-one chat instead of a meeting.
		if (type.equals(MeetingTypes.ST_CHAT_MEETING) && partners.length == 1) {
			chatUI.create1On1ChatById(partners[0]);
			return;
		}

		STBoolean foundNonStUsers = new STBoolean(false);
		STUser[] users = chatPanel.getSelectedUsers(true, foundNonStUsers);
		// The meeting is created when any users are returned, and the warning below is still shown
		// when the flag was set; its message key depends on the meeting type and falls back to the
		// chat text.
		if (users.length > 0) {
			chatUI.createMeeting(type, "", "", true, users);
		}
		if (foundNonStUsers.getValue()) {
			String msgKey = "NON_ST_USERS_IN_CHAT";
			if (type.equals(MeetingTypes.ST_VIDEO_MEETING))
				msgKey = "NON_ST_USERS_IN_VIDEO_MEETING";
			else if (type.equals(MeetingTypes.ST_AUDIO_MEETING))
				msgKey = "NON_ST_USERS_IN_AUDIO_MEETING";
			else if (type.equals(MeetingTypes.ST_COLLABORATION_MEETING))
				msgKey = "NON_ST_USERS_IN_COLLABORATION_MEETING";
			else if (type.equals(MeetingTypes.ST_SHARE_MEETING))
				msgKey = "NON_ST_USERS_IN_APPSHARE_MEETING";

			Image warnImage = ImageResources.getInstance().getImage("images/alert.gif");
			String[] msg = bundle.formatStringArray(msgKey);
			String[] buttons = bundle.formatStringArray("BTN_LBL_OK");

			String stTitle = bundle.getString("SAMETIME_TITLE");
			UbqDialog d = new UbqDialog(getMainFrame(), stTitle, msg, buttons);
			d.setImage(warnImage);
			d.setVisible(true);
		}
	}
/*
 * Create panel with mobile indicator
 */
	private Panel createMobilePanel() {
		// Only send and conversation modes check the partner's status, and the status value tested
		// here selects the mobile image; conference frames always get an empty panel.
		STUserStatus status = chatModel.getPartnerStatus();
		if (chatMode == 1 || chatMode == 2) {
			if (status != null && status.isStatus((short) 512)) {
				Image mobileImage = resourceLoader.getImage("images/mobile.gif");
				return new ImagePanel(mobileImage, 0, 1);
			}
		}
		return new Panel();
	}

	public void toFront() {
		// Showing a hidden frame first runs the deferred setup in setVisible; focus then goes to
		// the chat panel through the overridden requestFocus.
		if (!isVisible())
			setVisible(true);

		super.toFront();
		requestFocus();
	}

	public void setTextModifier() {
		DefaultChatFactory chatFactory = (DefaultChatFactory)chatUI.getChatFactory();
		// The factory builds a text modifier for this frame; both constructors call this after
		// buildLayout.
		chatPanel.setTextModifier(chatFactory.getTextModifier(this));
	}

	public void setVisible(boolean b) {
		// Before buildLayout finishes, the request is only stored and replayed at its end.
		if (initialized) {
			if (chatPanel != null) {
				chatPanel.setVisible(b);
			}

			// First show: pack sizes the components, positionFrame places the frame, and
			// initLayout builds the menu bar and buttons and applies the clamped size.
			if (!sizeApplied) {
				pack();
				positionFrame();
				initLayout();
			}

			if (!keysInstalled) {
				// Send mode gets the escape, send and close actions; the other modes get the
				// conference set.
				if(chatMode == 1) {
					keyHandler = createChatKeyHandler();
				}
				else {
					keyHandler = createConfKeyHandler();
				}

				AccessibilityHelpers.addKeyListenerToSubComponents(this, keyHandler);
				// once, like the keys; it serves send mode, which no frame enters again
				chatPanel.getChatSendField().addSendFieldListener(new SendFieldListener(this));
			}
			keysInstalled = true;

			// In send mode the Send button starts disabled on every show.
			if (chatMode == 1)
				sendButton.setEnabled(false);

			super.setVisible(b);
		}
		else {
			pendingVisible = b;
		}
		// Hiding is final: the invite dialog is dropped, the blink thread stopped and the frame
		// disposed, so a closed chat needs a new ChatFrame.
		if(!b && inviteDialog != null) {
			inviteDialog.dispose();
			inviteDialog = null;
		}
		if (!b) {
			blinkThread.terminateThread();
			dispose();
		}
	}

/*
 * Create key handler for send mode
 */
	private KeyHandler createChatKeyHandler() {
		// Key codes come from bundle strings through KeyAction.getKeyCodeByString, so the
		// shortcuts follow the loaded bundle.
		Vector actions = new Vector();
		actions.addElement(new ChatEscapeKeyAction(this, KeyEvent.VK_ESCAPE));
		actions.addElement(new ChatSendKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_SEND"))));
		actions.addElement(new ChatCloseKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_CLOSE"))));
		return new KeyHandler(actions);
	}

/*
 * Close Chat
 */
	protected void closeChat() {
		// Only the listener last given to addChatAreaListener is removed; the model is then closed
		// and blinking stopped, while the window itself is not disposed here.
		if (chatAreaListener != null) {
			chatPanel.removeChatAreaListener(chatAreaListener);
		}

		chatModel.closeChat();
		blinkThread.terminateThread();
	}

	void onWindowActivated(WindowEvent event) {
		// Activation clears the inactive flag so later messages neither pull focus nor blink.
		windowInactive = false;
		blinkThread.stopBlinking();
	}
/*
 * Constructors
 */
	public ChatFrame(ChatModel theChatModel) {
		// Conference constructor: after resolving services it forces conference mode, listens to
		// the conference model and shows the frame at once.
		windowInactive = false;
		keysInstalled = false;
		pendingVisible = false;
		initialized = false;
		sendEnabled = true;
		sizeApplied = false;

		chatModel = theChatModel;
		STSession session = chatModel.getSession();

		// Services are looked up by component name through the session and cast; the bundle also
		// yields minimumSize.
		resourceLoader = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
		bundle = resourceLoader.getBundle("properties/chatui");
		minimumSize = new Dimension(bundle.getInt("FRM_SEND_WIDTH"), bundle.getInt("FRM_SEND_HEIGHT"));
		chatUI = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		communityService = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
		fileTransferUI = (FileTransferUI)session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");

		createListeners();

		// The mode must be set before the panel and layout are built, since buildLayout and later
		// initLayout read it.
		chatMode = 3;
		chatPanel = new ChatPanel(chatModel);
		chatPanel.addChatEditListener(chatEditListener);

		chatModel.addConfModelListener(confModelListener);

		// The chat model listener is added after buildLayout, when the statusbar and blink thread
		// exist.
		buildLayout(theChatModel.getConfInfo().getDisplayName());
		chatModel.addChatModelListener(chatModelListener);
		setTextModifier();
		setVisible(true);
	}

	/**
	 * One-on-one constructor: the initiating side starts in send mode and the receiving side in
	 * conversation mode, and it listens to the IM model rather than the conference model.
	 */
	public ChatFrame(ChatModel theModel, boolean theInitiating, String theUserName) {
		windowInactive = false;
		keysInstalled = false;
		pendingVisible = false;
		initialized = false;
		sendEnabled = true;
		sizeApplied = false;

		chatModel = theModel;

		STSession session = chatModel.getSession();
		resourceLoader = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
		bundle = resourceLoader.getBundle("properties/chatui");
		minimumSize = new Dimension(bundle.getInt("FRM_SEND_WIDTH"), bundle.getInt("FRM_SEND_HEIGHT"));
		chatUI = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		communityService = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
		fileTransferUI = (FileTransferUI)session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");

		createListeners();

		chatMode = theInitiating ? 1 : 2;
		chatPanel = new ChatPanel(chatModel, theInitiating, theUserName);
		chatPanel.addChatEditListener(chatEditListener);

		chatModel.addImModelListener(imModelListener);

		buildLayout(theUserName);

		chatModel.addChatModelListener(chatModelListener);
		setTextModifier();

		// An initiating frame opens at once only when the partner status is known and matches
		// neither tested value; otherwise it stays hidden until onChatMessage shows it for the
		// first message not written by this user. A receiving frame is never shown here.
		STUserStatus status = theModel.getPartnerStatus();
		if (theInitiating && status != null && !status.isStatus((short) 0) && !status.isStatus((short) 128)) {
			setVisible(true);
		}
	}

	void onInviteDialogClosed(Dialog dialog) {
		inviteDialog = null;
	}

	void showUserEntered(STUser user) {
		// Statusbar notices like this are skipped while the statusbar does not yet exist.
		if (statusbar != null) {
			String status = bundle.formatString("USER_ENTERED", user.getDisplayName());
			statusbar.setStatus(status);
		}
	}

/*
 * Switch to conference mode
 */
	void switchToConferenceMode() {
		// The old key handler is removed before the rebuild so its actions stop firing, and the IM
		// listener is swapped for the conference listener before the mode changes.
		AccessibilityHelpers.removeKeyListenerFromSubComponents(this, keyHandler);

		chatModel.removeImModelListener(imModelListener);
		chatModel.addConfModelListener(confModelListener);

		chatMode = 3;
		// Rebuilding in mode 3 gives the conference menu, the People menu and the conference close
		// labels.
		initLayout();

		keyHandler = createConfKeyHandler();
		AccessibilityHelpers.addKeyListenerToSubComponents(this, keyHandler);
		keysInstalled = true;
	}

	public void requestFocus() {
		// Focus is delegated to the chat panel, so toFront and onChatMessage land in the panel.
		chatPanel.requestFocus();
	}

	void onChatEdit(ChatEditEvent e) {
		// Send mode has no menu bar, so edit-state changes are ignored until buildMenuBar has
		// created all four items.
		if (cutItem == null || copyItem == null || pasteItem == null || clearAllItem == null) {
			return;
		}

		cutItem.setEnabled(e.getCutEnabled());
		copyItem.setEnabled(e.getCopyEnabled());
		pasteItem.setEnabled(e.getPasteEnabled());
		clearAllItem.setEnabled(e.getClearAllEnabled());
	 }
/*
 * Show invite dialog
 */
	protected void showInviteDialog() {
		// Only one invite dialog exists at a time; an open one is raised instead. The title is the
		// conference name in conference mode and null otherwise.
		if (inviteDialog == null) {
			String dialogTitle;
			if (chatModel.isInConfMode())
				dialogTitle = chatModel.getConfInfo().getDisplayName();
			else
				dialogTitle = null;

			ChatConstants.getActivities(MeetingTypes.ST_CHAT_MEETING, false);

			inviteDialog = chatUI.getChatFactory()
						.doInviteDialog(chatModel.getSession(),MeetingTypes.ST_CHAT_MEETING,dialogTitle, "", null, false, inviteListener);
		}
		inviteDialog.toFront();
		inviteDialog.requestFocus();
	}

/*
 * Create key handler for conversation and conference modes
 */
	private KeyHandler createConfKeyHandler() {
		Vector actions = new Vector();
		// Escape, send, invite and type actions are common; the last key closes a conversation
		// (mode 2) but leaves a conference (mode 3).
		actions.addElement(new ConfEscapeKeyAction(this, KeyEvent.VK_ESCAPE));
		actions.addElement(new ConfSendKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_SEND"))));
		actions.addElement(new ConfInviteKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_INVITE_OTHERS"))));
		actions.addElement(new ConfTypeKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_TEXT_TYPE_YOUR_TEXT"))));
		if (chatMode == 2)
			actions.addElement(new ConfCloseKeyAction(this,KeyAction.getKeyCodeByString( bundle.getString("MN_BTN_CLOSE"))));
		else
			actions.addElement(new ConfLeaveKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_LEAVE"))));
		return new KeyHandler(actions);
	}

	void setSendEnabled(boolean theSendEnabled) {
		// The flag is stored first so buttons rebuilt later pick it up; each control is
		// null-checked because send mode has no menu and buttons appear only on first show.
		sendEnabled = theSendEnabled;
		if (sendButton != null) sendButton.setEnabled(theSendEnabled);
		if (inviteButton != null) {
			boolean partnerExternal = false;
			// In conversation mode invites are refused for an external partner even when sending
			// is enabled.
			if (chatMode == 2) {
				partnerExternal = chatModel.getPartner().isExternalUser();
			}
			inviteButton.setEnabled(theSendEnabled && !partnerExternal);
		}

		if (upgradeItem != null) {
			// Disabling always turns upgrade off; enabling recomputes it, because upgrade has its
			// own conditions.
			if (!theSendEnabled)
				upgradeItem.setEnabled(false);
			else
				updateUpgradeEnabled();
		}
		if(addToListItem != null) {
			addToListItem.setEnabled(theSendEnabled);
		}
		if (inviteItem != null) {
			boolean partnerExternal = false;
			if (chatMode == 2) {
				partnerExternal = chatModel.getPartner().isExternalUser();
			}
			inviteItem.setEnabled(theSendEnabled && !partnerExternal);
		}
		if (peopleMenu != null)
			peopleMenu.setEnabled(theSendEnabled);
		if (statusbar != null) {
			String status;
			// CONNECTED when enabled; when disabled, CHAT_CANT_CONTINUE while the community
			// service is still logged in, DISCONNECTED otherwise.
			if (theSendEnabled)
				status = bundle.getString("CONNECTED");
			else {
				if (communityService.isLoggedIn()) {
					status = bundle.getString("CHAT_CANT_CONTINUE");
				} else {
					status = bundle.getString("DISCONNECTED");
				}
			}
			statusbar.setStatus(status);
		}
	}

	private void switchToPartnerMode() {
		// Called from onChatMessage on the first message in send mode; unlike the conference
		// switch it keeps the IM listener and retitles the frame with the partner's name.
		AccessibilityHelpers.removeKeyListenerFromSubComponents(this, keyHandler);

		chatMode = 2;
		setConversationTitle(chatModel.getPartner().getDisplayName());
		initLayout();

		keyHandler = createConfKeyHandler();
		AccessibilityHelpers.addKeyListenerToSubComponents(this, keyHandler);
		keysInstalled = true;
	}

	private void setConversationTitle(String partnerName) {
		// The title carries the name and the current time in the short time style, so it records
		// when the conversation view was set up.
		DateFormat dateFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		String time = dateFormatter.format(new Date(System.currentTimeMillis()));
		String[] args = new String[]{partnerName, time};
		String title = bundle.formatString("CONVERSATION_TITLE", args);
		setTitle(title);
	}

/*
 * Build menubar
 */
	private void buildMenuBar() {
		if (chatMode == 1)
			return;

		boolean fileTransferEnabled = false;
		Integer maxFileSize = (Integer)chatModel.getSession().getSessionProperty("fileTransferMaxFileSize");
		// File transfer counts as enabled only when the session property is set and non-zero; a
		// missing property disables it.
		fileTransferEnabled = maxFileSize != null && maxFileSize.intValue() != 0;

		Menu meetingMenu = new Menu(bundle.getString("MENU_MEETING"));

		// The upgrade item always exists, since setSendEnabled and updateUpgradeEnabled use it,
		// but it is added and listened to only when meetings are enabled.
		upgradeItem = new MenuItem(bundle.getString("MENUITEM_UPGRADE"));

		if (chatModel.isMeetingEnabled()) {
			upgradeItem.addActionListener(menuActionListener);
			meetingMenu.add(upgradeItem);
		}
		inviteItem = new MenuItem(bundle.getString("MENUITEM_INVITE"));
		inviteItem.addActionListener(menuActionListener);
		meetingMenu.add(inviteItem);

		addFrameMenuItems(meetingMenu);
		meetingMenu.addSeparator();

		if (chatMode == 3) {
			boolean audioEnabled = chatUI.isAudioEnabled();
			boolean videoEnabled = chatUI.isVideoEnabled();

			// Chat is always offered; audio and video need the UI setting plus meetings, share
			// needs meetings plus app share or whiteboard, and collaborate needs meetings with
			// audio and video both on.
			peopleMenu = new Menu(bundle.getString("MENU_PEOPLE"));

			chatItem = new MenuItem(bundle.getString("MENUITEM_CHAT"));
			chatItem.addActionListener(menuActionListener);
			peopleMenu.add(chatItem);

			audioItem = new MenuItem(bundle.getString("MENUITEM_AUDIO"));
			// Audio and video items are created and wired even when left out of the menu, so
			// onAction still has their objects to compare.
			audioItem.addActionListener(menuActionListener);
			if (audioEnabled && chatModel.isMeetingEnabled())
				peopleMenu.add(audioItem);

			videoItem = new MenuItem(bundle.getString("MENUITEM_VIDEO"));
			videoItem.addActionListener(menuActionListener);
			if (videoEnabled && chatModel.isMeetingEnabled())
				peopleMenu.add(videoItem);

			if (chatModel.isMeetingEnabled() && (chatUI.isAppShareEnabled() || chatUI.isWhiteBoardEnabled())) {
				// Share and collaborate items are created only when shown, so otherwise they stay
				// null and never match an event source.
				shareItem = new MenuItem(bundle.getString("MENUITEM_SHARE"));
				shareItem.addActionListener(menuActionListener);
				peopleMenu.add(shareItem);
			}

			if (chatModel.isMeetingEnabled() && audioEnabled && videoEnabled) {
				collaborateItem = new MenuItem(bundle.getString("MENUITEM_COLLABORATE"));
				collaborateItem.addActionListener(menuActionListener);
				peopleMenu.add(collaborateItem);
			}

			sendFileItem = new MenuItem(bundle.getString("MENUITEM_SEND_FILE"));
			sendFileItem.addActionListener(menuActionListener);

			// The send-file item appears, after a separator, only when file transfer is enabled.
			if (fileTransferEnabled) {
				peopleMenu.addSeparator();
				peopleMenu.add(sendFileItem);
			}

			meetingMenu.add(peopleMenu);
			meetingMenu.addSeparator();
		} else {
			// Conversation mode puts send file straight into the Meeting menu.
			sendFileItem = new MenuItem(bundle.getString("MENUITEM_SEND_FILE"));
			sendFileItem.addActionListener(menuActionListener);
			if (fileTransferEnabled) {
				meetingMenu.add(sendFileItem);
				meetingMenu.addSeparator();
			}
		}

		String closeKey = "MENUITEM_CLOSE";
		if (chatMode == 3)
			closeKey = "MENUITEM_CLOSE_CONF";

		closeItem = new MenuItem(bundle.getString(closeKey));
		closeItem.addActionListener(menuActionListener);
		meetingMenu.add(closeItem);

		// Edit items start enabled until onChatEdit first reports the panel's edit state.
		Menu editMenu = new Menu(bundle.getString("MENU_EDIT"));

		cutItem = new MenuItem(bundle.getString("MENUITEM_CUT"));
		cutItem.addActionListener(menuActionListener);
		editMenu.add(cutItem);

		copyItem = new MenuItem(bundle.getString("MENUITEM_COPY"));
		copyItem.addActionListener(menuActionListener);
		editMenu.add(copyItem);

		pasteItem = new MenuItem(bundle.getString("MENUITEM_PASTE"));
		pasteItem.addActionListener(menuActionListener);
		editMenu.add(pasteItem);
		editMenu.addSeparator();

		clearAllItem = new MenuItem(bundle.getString("MENUITEM_CLEAR_ALL"));
		clearAllItem.addActionListener(menuActionListener);
		editMenu.add(clearAllItem);

		MenuBar menuBar = new MenuBar();
		menuBar.add(meetingMenu);
		menuBar.add(editMenu);

		// upgradeItem is assigned above, so its state can be computed now; the factory may then
		// adjust the bar before it is installed.
		updateUpgradeEnabled();

		DefaultChatFactory chatFactory = (DefaultChatFactory)chatUI.getChatFactory();
		chatFactory.getCustomizedMenu(menuBar);

		setMenuBar(menuBar);
	}

	void upgradeToMeeting(Vector types) {
		// Clears the dialog reference so the next upgrade request opens a fresh dialog, then asks
		// the model to upgrade to the chosen types.
		upgradeDialog = null;
		chatModel.upgradeToMeeting(types, true);
	}
	void onAction(ActionEvent event) {
		/* Send */
		Object source = event.getSource();
		// Buttons and built-in menu items share menuActionListener, so the source is matched by
		// identity; fields that are still null never match.
		if (source == sendButton) {
			// Send posts all typed text and returns focus to the chat panel.
			chatPanel.sendAllText();
			chatPanel.requestFocus();
		}
		else if (source == inviteButton || source == inviteItem) {
			showInviteDialog();
		}
		else if (source == closeButton || source == closeItem) {
			closeChat();
		}
		else if (source == addToListItem) {
			addToList();
		}
		else if(source == upgradeItem) {
			showUpgradeDialog();
		}
		else if (source == audioItem) {
			startMeeting(MeetingTypes.ST_AUDIO_MEETING);
		}
		else if(source == videoItem) {
			startMeeting(MeetingTypes.ST_VIDEO_MEETING);
		}
		else if(source == shareItem) {
			startMeeting(MeetingTypes.ST_SHARE_MEETING);
		}
		else if(source == collaborateItem) {
			startMeeting(MeetingTypes.ST_COLLABORATION_MEETING);
		}
		else if(source == chatItem) {
			startMeeting(MeetingTypes.ST_CHAT_MEETING);
		}
		else if(source == sendFileItem) {
			sendFile();
		}
		else if(source == cutItem) {
			chatPanel.cut();
		}
		else if(source == copyItem) {
			chatPanel.copy();
		}
		else if(source == pasteItem) {
			chatPanel.paste();
		}
		else if(source == clearAllItem) {
			chatPanel.clearAll();
		}
	}

	void showUserResponding(STUser user) {
		if (statusbar != null) {
			String status = bundle.formatString("USER_RESPONDING", user.getDisplayName());
			statusbar.setStatus(status);
		}
	}

	void onWindowDeactivated(WindowEvent event) {
		windowInactive = true;
		blinkThread.stopBlinking();
	}

	void onChatMessage(ChatMessage message) {
		// Messages arriving before layout finishes are dropped.
		if (!initialized) return;
		// An inactive window pulls focus; a hidden frame is shown only for messages written by
		// others.
		if (windowInactive)
			requestFocus();
		if (!isVisible() && !message.isMyText()) {
			setVisible(true);
			chatPanel.setVisible(true);
		}

		// The status is cleared first; on the first message in send mode the frame becomes a
		// conversation and then shows the waiting notice, which the clearing would otherwise wipe.
		statusbar.setStatus("");
		if(chatMode == 1) {
			switchToPartnerMode();
			String status = bundle.getString("WAITING_FOR_RESPONSE");
			statusbar.setStatus(status);
		}
		// Raising, blinking and beeping follow the chat UI's settings, and the factory receives
		// every message together with the beep flag.
		if (chatUI != null && chatUI.getToFrontOnMessage()) {
			toFront();
		}
		// Blinking alerts a window marked inactive; onWindowActivated stops it and clears that flag.
		if (windowInactive && chatUI != null && chatUI.getBlinkOnMessage())
			blinkThread.startBlinking();

		if (chatUI != null)
			((DefaultChatFactory)chatUI.getChatFactory()).messageReceived(message, chatUI.getBeepOnMessage());
	}

	public ChatModel getChatModel() {
		return chatModel;
	}

	void onWindowResized(WindowEvent event) {
		// Any resize of this frame is undone by resetting the size to getPreferredSize, which
		// never falls below minimumSize.
		if (event.getSource() == this) {
			Dimension d = getPreferredSize();
			setSize(d);
		}
	}

	protected Frame getMainFrame() {
		// Dialogs need an owner; when the session has no main frame a new, never-shown Frame is
		// used.
		Frame frame = (Frame)chatModel.getSession().getSessionProperty("mainFrame");
		if(frame == null) {
			return new	Frame();
		}
		return	frame;
	}

	protected void addFrameMenuItems(Menu menu) {
		DefaultChatFactory chatFactory = (DefaultChatFactory)chatUI.getChatFactory();
		// The add-to-list item exists only when the factory has a listener, so setSendEnabled and
		// onAction see null otherwise; the factory's extra items follow it.
		if (chatFactory.getAddToListListener() != null) {
			addToListItem = new MenuItem(bundle.getString("MENUITEM_ADD_TO_LIST"));
			addToListItem.addActionListener(menuActionListener);
			menu.add(addToListItem);
		}
		for (Enumeration items = chatFactory.getFrameMenuItems(); items.hasMoreElements(); ) {
			menu.add((MenuItem)items.nextElement());
		}
	}

	private void updateUpgradeEnabled() {
		// don't allow user to upgrade to meeting if partner
		// is an unknown user (i.e.external user).
		boolean upgradeEnabled;
		// Conference frames may upgrade only for a places model; conversations need
		// canUpgradeToMeeting and a partner that is not external. upgradeItem must already be
		// built.
		if (chatMode == 3)
			upgradeEnabled = chatModel.isPlacesModel();
		else
			upgradeEnabled = chatModel.canUpgradeToMeeting(chatModel.getSession()) && !chatModel.getPartner().isExternalUser();

		upgradeItem.setEnabled(upgradeEnabled);
	}

	void onWindowClosing(WindowEvent event) {
		// Closing the window closes the chat in the model; the frame itself is not disposed here.
		if (event.getSource() == this)
			closeChat();
	}

	void setEncryptedIcon(boolean encrypted) {
		// Before the statusbar exists this has no effect; createStatusbar picks the first icon
		// from the model.
		if (statusbar == null)
			return;

		if (encrypted) {
			Image encImage = resourceLoader.getImage(RES_ENCRYPT_KEY);
			statusbar.setEncImage(encImage);
		} else {
			Image noEncImage = resourceLoader.getImage(RES_ENC_NO_ENCRYPT_KEY);
			statusbar.setEncImage(noEncImage);
		}
	}

	public ChatPanel getChatPanel() {
		return chatPanel;
	}

	void onInvitationDeclined(STUser theWho, int theReason) {
		// The reason code is logged; only the codes tested below produce a dialog.
		Debug.println("invitation declined, reason = " + theReason);
		UbqDialog warning = null;

		// The declined constant and one further code both show the USER_DND_CONF message with the
		// user's name.
		if ((theReason == ChatConstants.INVITATION_DECLINED) || (theReason == -2147483642)) {

			String[] msg = bundle.formatStringArray("USER_DND_CONF", new String[]{theWho.getDisplayName()});
			String[] buttons = bundle.formatStringArray("BTN_LBL_OK");

			String stTitle = bundle.getString("FRM_TITLE_ALERT");
			warning = new UbqDialog(this, stTitle, msg, buttons );
		}
		else if ((theReason == -2147483617) ||
				(theReason == -2147483619)) {
			// well, it's really a conference rather than a group...
			String groupName = chatModel.getConfInfo().getDisplayName();
			// Two other codes show the ENC_NOT_SUPPORTED_CONF message with the user's and the
			// conference's names.
			String[] msg =
				bundle.formatStringArray("ENC_NOT_SUPPORTED_CONF", new String[]{theWho.getDisplayName(), groupName});
			String[] buttons = bundle.formatStringArray("BTN_LBL_OK");

			String stTitle = bundle.getString("FRM_TITLE_ENC_NOT_SUPPORTED");
			warning = new UbqDialog(this, stTitle, msg, buttons);
		}
		if (warning != null) {
			// The warning is non-modal so the chat stays usable while it is open.
			warning.setModal(false);
			warning.setVisible(true);
		}
	}

	protected void addToList() {
		// The current selection goes to the factory's add-to-list listener; with none registered
		// nothing happens.
		AddToListListener addToListListener = chatUI.getChatFactory().getAddToListListener();
		if(addToListListener != null) {
			addToListListener.addToList(chatPanel.getSelectedUsers());
		}
	}

	protected void registerWindowListener() {
		// Window events go through a WindowCloseListener built with this frame; buildLayout
		// registers it once.
		addWindowListener(new WindowCloseListener(this));
	}


	private void showUpgradeDialog() {
		if (upgradeDialog == null) {
			String title = bundle.getString("UPGRADE_DIALOG_TITLE");
			upgradeDialog = new UpgradeDialog(this, chatModel.getSession(), title);
			upgradeDialog.setVisible(true);
			upgradeDialog.addWindowListener(new UpgradeDialogCloseListener(this));
		}
		else
			upgradeDialog.toFront();
	}

	public Insets getInsets() {
		Insets insets = super.getInsets();
		// Adds a 10-pixel margin on left, right and bottom while keeping the platform's top;
		// insets of 30,4,4,4 become 30,14,14,14.
		return new Insets(insets.top,insets.left + 10,insets.bottom + 10,insets.right + 10);
	}

	private void createStatusbar() {
		Image encImage;
		// The initial lock icon follows the model's encryption state; setEncryptedIcon changes it
		// later.
		if (chatModel.isEncrypted())
			encImage = resourceLoader.getImage(RES_ENCRYPT_KEY);
		else
			encImage = resourceLoader.getImage(RES_ENC_NO_ENCRYPT_KEY);

		statusbar = new Statusbar(
									bundle.getString("DEFAULT_STATUS_MSG"),
									bundle.getFont("FONT_PLAIN_NAME",
									"FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"),
									bundle.getInt("STATUSBAR_HEIGHT"),
									encImage
								);
	}
	public void addChatAreaListener(ChatAreaListener l) {
		// Only the latest listener is kept, for closeChat to remove.
		chatAreaListener = l;
		chatPanel.addChatAreaListener(l);
	}

	void showUserLeft(STUser user) {
		if (statusbar != null) {
			String status = bundle.formatString("USER_LEFT", user.getDisplayName());
			statusbar.setStatus(status);
		}
	}
}
