package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.chatui.AddToListListener;
import com.pelrara.sametime.chatui.ChatFactory;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.guiutils.misc.UbqDialog;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the <code>AVController</code> class which is a subclass 
 * of the <code>ChatController</code> class.
 * It extends the functionality of the <code>ChatController</code>
 * classs to include pop-up items for the audio, video,
 * application share, collaboration tool and available tools
 * features.
 * 
 * @see com.pelrara.sametime.awarenessui.ChatController
 */
public class AVController extends ChatController {
  private CommunityService communityService;
  private ChatFactory chatFactory;
  
  WatchList watchList;
  
  protected boolean audioEnabled = false;
  protected boolean collaborationEnabled = false;
  protected boolean appShareEnabled = false;
  protected boolean meetingServicesEnabled = false;
  protected boolean videoEnabled = false;
  protected boolean sharingEnabled = false;
  
  private MenuItem editMenuItem;
  private MenuItem addToListMenuItem;
  protected MenuItem audioMenuItem;
  protected MenuItem videoMenuItem;
  protected MenuItem shareMenuItem;
  protected MenuItem collaborateMenuItem;
  protected MenuItem toolsMenuItem;
  
//=================================================================
// Protected mehtods
//=================================================================
  
  protected void removeAttributes(AttributeEvent e) {
                                                                                
    // The superclass update runs first so its own attribute state is cleared even when the key is
    // handled here. Each key maps to exactly one flag, so the first match returns.
    super.onAttributeRemoved(e);
                                                                                
    // Only the audio, video, meeting services, share and collaboration flags are tracked; any other
    // key leaves every flag unchanged.
    if (e.getAttributeKey() == AwarenessConstants.AUDIO_ENABLED) {
      audioEnabled = false;
      return;
    }
                                                                                
    if (e.getAttributeKey() == AwarenessConstants.VIDEO_ENABLED) {
      videoEnabled = false;
      return;
    }
                                                                                
    if (e.getAttributeKey() == AwarenessConstants.MEETING_SERVICES_ENABLED) {
      meetingServicesEnabled = false;
      return;
    }
                                                                                
    if (e.getAttributeKey() == AwarenessConstants.APPSHARE_ENABLED) {
      appShareEnabled = false;
      return;
    }
                                                                                
    if (e.getAttributeKey() == AwarenessConstants.WB_ENABLED) {
      collaborationEnabled = false;
      return;
    }
    
  }
  
  protected void addAttributes(AttributeEvent e) {
    
    super.onAttributeChanged(e);
    
    // A single event may carry several attributes, so every entry is checked. A key missing from
    // the list is left as it was, never reset to false.
    STExtendedAttribute[] attrs = e.getAttributeList();
      for(int i=0;i<attrs.length;i++) {
        if (attrs[i].getKey() == AwarenessConstants.AUDIO_ENABLED) {
          audioEnabled = true;
          continue;
        } else if (attrs[i].getKey() == AwarenessConstants.VIDEO_ENABLED) {
          videoEnabled = true;
          continue;
        } else if (attrs[i].getKey() == AwarenessConstants.MEETING_SERVICES_ENABLED) {
          meetingServicesEnabled = true;
          continue;
        } else if (attrs[i].getKey() == AwarenessConstants.APPSHARE_ENABLED) {
          appShareEnabled = true;
        }
        else if (attrs[i].getKey() == AwarenessConstants.WB_ENABLED) {
          collaborationEnabled = true;
        }
      }
      
    }
  
  /**
   * The login server is added to the watch list so its audio and video attributes start arriving;
   * the constructor does the same when a session is already logged in.
   */
  protected void onLoggedIn(LoginEvent event) {
    // watch list for av
      STServer server = communityService.getLogin().getServer();
      watchList.addItem(server);
    super.onLoggedIn(event);
  }         

  /**
   * Only the audio, video and meeting services flags are cleared here; the share and collaboration
   * flags stay until a remove event arrives. Resetting the watch list drops the server added at login.
   */
  protected void onLoggedOut(LoginEvent event) {
    audioEnabled = false;
    videoEnabled = false;
    meetingServicesEnabled = false;
    watchList.reset();
    super.onLoggedOut(event);
  }
              
  /**
   * The menu is rebuilt on every call, so item order follows the sequence of adds below. Audio,
   * video and tools items appear only while meeting services are enabled and the matching
   * attribute is present.
   */
  protected void enablePopupItems(Vector selectedNodes) {
    boolean enabled = false;
    boolean enableFileTransferItem = false;
    
    popupMenu.removeAll();
    popupMenu.add(messageItem);
    if (chatAvailable)
      popupMenu.add(messageItem);
    if (announcementEnabled)
      popupMenu.add(announcementItem);
    if (audioEnabled && meetingServicesEnabled)
      popupMenu.add(audioMenuItem);
    if (videoEnabled && meetingServicesEnabled) 
      popupMenu.add(videoMenuItem);
    // Sharing depends on what the chat component allows, not on the share attribute flag, and one
    // of app share or whiteboard is enough.
    if ((chatUI.isAppShareEnabled() || chatUI.isWhiteBoardEnabled()) && meetingServicesEnabled) 
      popupMenu.add(shareMenuItem);
    if (meetingServicesEnabled && (videoEnabled || audioEnabled))
      popupMenu.add(collaborateMenuItem);
    if (fileTransferEnabled) {
      popupMenu.addSeparator();
      popupMenu.add(fileTransferItem);
    }
    if (meetingServicesEnabled && (videoEnabled || audioEnabled)) {
      popupMenu.addSeparator();
      popupMenu.add(toolsMenuItem);
    }
    if (chatFactory.getAddToListListener() != null) {
      popupMenu.addSeparator();
      popupMenu.add(editMenuItem);
      popupMenu.add(addToListMenuItem);
    }
    if (deleteEnabled) {
      popupMenu.add(separatorItem);
      popupMenu.add(removeItem);
    }
        
    // One online node among the selection is enough to enable the meeting items; an empty
    // selection leaves them disabled.
    Enumeration enumeration = selectedNodes.elements();
    while(enumeration.hasMoreElements()) {
      AwarenessNode node = (AwarenessNode)enumeration.nextElement();
      if (node.isOnline()) {
          enabled = true;
          break;
      }
    }
    
    messageItem.setEnabled(enabled && loggedIn);
    messageItem.setEnabled(enabled && loggedIn);
    audioMenuItem.setEnabled(enabled && loggedIn);
    videoMenuItem.setEnabled(enabled && loggedIn);
    shareMenuItem.setEnabled(enabled && loggedIn);
    collaborateMenuItem.setEnabled(enabled && loggedIn);
    toolsMenuItem.setEnabled(enabled && loggedIn);
    
    announcementItem.setEnabled(enabled && announcementEnabled);
    
    // The file transfer item needs exactly one selected node that is online and not an external user.
    if (selectedNodes.size() == 1) {
      AwarenessNode node = (AwarenessNode)selectedNodes.elementAt(0);
      if (node.isOnline() && (!((STUser)node.getKey()).isExternalUser()))
        enableFileTransferItem = true;
    }
    fileTransferItem.setEnabled(enableFileTransferItem);
  }         
  
  protected void createMenuItems() {
    super.createMenuItems();
    audioMenuItem = new MenuItem(bundle.getString("MENU_AUDIO"));
    videoMenuItem = new MenuItem(bundle.getString("MENU_VIDEO"));
    shareMenuItem = new MenuItem(bundle.getString("MENU_SHARE"));
    collaborateMenuItem = new MenuItem(bundle.getString("MENU_COLLABORATE"));
    toolsMenuItem = new MenuItem(bundle.getString("AVAILABLE_TOOLS"));
    addToListMenuItem = new MenuItem(bundle.getString("MENU_ADD_TO_LIST"));
    editMenuItem = new MenuItem(bundle.getString("MENU_EDIT"));
  }

  
  // ============================================================
  // Protected methods
  // ============================================================
  /**
   * This method handles the menu item selected by the user, for
   * example by creating an audio or video meeting.
   * 
   * @param e The <code>actionPerformed</code> method 
   * is called when a new menu item is selected.
   * 
   */
  protected void actionPerformed(ActionEvent e) {
    final String command = e.getActionCommand();

    // Commands are matched by reference against the bundle strings. This works only when the menu
    // label and the bundle return the same String instance.
    if (command == bundle.getString("MENU_AUDIO")) {
      startMeeting(MeetingTypes.ST_AUDIO_MEETING);
      return;
    }
    if (command == bundle.getString("MENU_VIDEO")) {
      startMeeting(MeetingTypes.ST_VIDEO_MEETING);
      return;
    }
    if (command == bundle.getString("MENU_SHARE")) {
      startMeeting(MeetingTypes.ST_SHARE_MEETING);
      return;
    }
    if (command == bundle.getString("MENU_COLLABORATE")) {
      startMeeting(MeetingTypes.ST_COLLABORATION_MEETING);
      return;
    }
    if (command == bundle.getString("AVAILABLE_TOOLS")) {
      showToolsDialog();
      return;
    }

    if (command == bundle.getString("MENU_ADD_TO_LIST")) {
      // Both list actions return without effect when the chat factory has no add-to-list listener.
      addUsersToList(model.getUsersFromNodes(selectedNodes));
      return;
    }
    
    if (command == bundle.getString("MENU_EDIT")) {
      editUsers(model.getUsersFromNodes(selectedNodes));
      return;
    }
    
    super.actionPerformed(e);
  }
  
  protected void addUsersToList(STUser[] users) {
    AddToListListener addToListListener = chatFactory.getAddToListListener();
    if (addToListListener != null)
      addToListListener.addToList(users);
  }
    
  /**
   * Only the first user is passed on; a popup opened with no user selected edits none.
   */
  protected void editUsers(STUser[] users) {
    AddToListListener addToListListener = chatFactory.getAddToListListener();
    if (addToListListener != null && users.length > 0)
      addToListListener.editNickname(users[0]);
  }
         
  /**
   * Creates the audio, video or collobration tool meeting
   * using the Sametime <code>ChatUI</code> component.
   * 
   * @param mType type of meeting.
   */
  protected void startMeeting(MeetingTypes mType) {
    // The meeting title is built from the logged-in user's own name.
    String userName = communityService.getLogin().getMyUserInstance().getName();
    
    String message = bundle.getString("PLEASE_JOIN_THIS_MEETING");
    String title = bundle.formatString("'S_MEETING", userName);
    
    STBoolean hasExternals = new STBoolean(false);
    
    // The flag is set when some selected users cannot join. No meeting is created when none can,
    // but the warning still shows.
    STUser[] users = model.getUsersFromNodes(selectedNodes, true, hasExternals);    
    if (users.length > 0)
      chatUI.createMeeting(mType, title, message, true, users);
    
    // display any users that could not be included in the meeting?
    if (hasExternals.getValue()) {
      // The audio wording is the default and is kept for any type not listed below.
      String key = "NON_ST_USERS_IN_AUDIO_MEETING";
      
      if (mType.equals(MeetingTypes.ST_VIDEO_MEETING))
        key = "NON_ST_USERS_IN_VIDEO_MEETING";
      else if (mType.equals(MeetingTypes.ST_COLLABORATION_MEETING))
        key = "NON_ST_USERS_IN_COLLABORATION_MEETING";
      else if (mType.equals(MeetingTypes.ST_SHARE_MEETING))
        key = "NON_ST_USERS_IN_APPSHARE_MEETING";

      Image image = ImageResources.getInstance().getImage("images/alert.gif");
    
      UbqDialog dlg = new UbqDialog(getParentFrame(), // parent
        bundle.getString("SAMETIME_TITLE"),  // title
        bundle.formatStringArray(key), // message
        bundle.formatStringArray("BTN_LBL_OK")
        );  // button label
    
      dlg.setImage(image);
      dlg.setVisible(true);
    }
  }
  
  /**
   * This method displays a
   * <code>ToolsDialog</code> box with a 
   * list of available tools.
   * 
   * @see com.pelrara.sametime.awarenessui.av.ToolsDialog
   */
  protected void showToolsDialog() {

    STBoolean hasExternals = new STBoolean(false);
    STUser[] users = model.getUsersFromNodes(selectedNodes, true, hasExternals);
        
    if (hasExternals.getValue()) {
    }
        
    // Users who cannot be included are filtered out by the model before the dialog gets the list.
    ToolsDialog dlg = new ToolsDialog(model.getSession(), users);
    dlg.setVisible(true);
  }

  public AVController(AwarenessModel model) {
    super(model);
    
    // Registering these keys in the filter makes the awareness service report them, and the add
    // and remove handlers depend on those reports.
    AwarenessService awrSvc = (AwarenessService)model.getSession().getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
    // awareness attributes that drive the audio/video menu items
    awrSvc.addToAttrFilter((new int[] {
        AwarenessConstants.AUDIO_ENABLED,
        AwarenessConstants.VIDEO_ENABLED,
        AwarenessConstants.MEETING_SERVICES_ENABLED,
        AwarenessConstants.APPSHARE_ENABLED,
        AwarenessConstants.WB_ENABLED,
        AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE}));
    
    watchList = awrSvc.createWatchList();
    watchList.addAttrListener(new AttributeListenerAdapter(this));
    
    communityService = (CommunityService)model.getSession().getCompApi("com.pelrara.sametime.community.STBase");
    
    if (communityService.isLoggedIn()) {
        STServer server = communityService.getLogin().getServer();
        watchList.addItem(server);
    }
                
    chatUI = (ChatUI)model.getSession().getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
                
    // Both app share and whiteboard must be on here, while the popup menu accepts either one.
    sharingEnabled = chatUI.isAppShareEnabled() && chatUI.isWhiteBoardEnabled();
        chatFactory = chatUI.getChatFactory();
  }
}
