/*
 * Builds a fixed-size, screen-centred window that shows two lines of description text above a
 * CapabilitiesList and a right-aligned close button. The constructor builds the UI, then installs
 * a key handler on the built subcomponents and a window listener, and finally passes the users to
 * the list. Closing goes through the overridden setVisible, which releases both the list and the
 * window when it is hidden.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.TextPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * This class creates a screen pop-up window with a list of all 
 * available meeting tools.  It includes a list of 
 * audio, video, application sharing and collaborative tools. 
 * 
 * @see com.pelrara.sametime.awarenessui.av.CapabilitiesList
 */      
public class ToolsDialog extends Frame {

  /**
   * Loaded in buildUi; createKeyHandler reads it, so buildUi must run before the key handler is
   * created.
   */
  private STBundle bundle;

  private CapabilitiesList caplist;

  // create the keyhandler for the dialog
  private KeyHandler createKeyHandler() {
    Vector keyUnits = new Vector();
    keyUnits.addElement(new EnterKeyAction(this, KeyEvent.VK_ENTER));
    keyUnits.addElement(new EscapeKeyAction(this, KeyEvent.VK_ESCAPE));
    // The close key's code is looked up from the localized "MN_BTN_CLOSE" string, so it follows
    // the loaded bundle rather than a fixed key.
    keyUnits.addElement(new CloseKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_CLOSE"))));
    KeyHandler keyHandler = new KeyHandler(keyUnits);
    return keyHandler;
  }

  /**
   * Goes through the overridden setVisible, so closing also disposes the capabilities list and the
   * frame.
   */
  protected void closeDialog(ActionEvent e) {
    setVisible(false);
  }

  protected void buildUi(STSession session) {
    Container parent;

    bundle =
      ((ResourceLoaderService) session.
        getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle(
        "properties/awarenessui");

    // set the frame layout and size
    setSize(350, 300);
    setLayout(new BorderLayout(0, 0));
    setResizable(false);

    // center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 1024x768 screen with the 350x300 size set above gives a location of (337,
    // 234).
    setLocation(
      (screenSize.width - getSize().width) / 2,
      (screenSize.height - getSize().height) / 2);

    setTitle(bundle.getString("AVAILABLE_TOOLS_DLG_TITLE"));

    setBackground(SystemColor.control);

    // create the top panel for the description
    parent = new Panel();
    parent.setLayout(new BorderLayout(0, 6));

    String arr[] = { bundle.getString("TOOLS_DLG_TEXT_1")};
    TextPanel tp1 = new TextPanel(arr);
    tp1.setVGap(2);
    tp1.setHGap(2);
    parent.add(tp1, BorderLayout.NORTH);

    arr = new String[] { bundle.getString("TOOLS_DLG_TEXT_2")};
    TextPanel tp2 = new TextPanel(arr);
    tp2.setVGap(0);
    tp2.setHGap(2);
    parent.add(tp2, BorderLayout.CENTER);

    add(parent, BorderLayout.NORTH);

    // create the middle panel for the capabilitieslist
    parent = new Panel();
    parent.setLayout(new BorderLayout(0, 5));

    // setVisible and the constructor both use this list without a null check, so buildUi must have
    // run first.
    caplist = new CapabilitiesList(session, false);
    parent.add(caplist, BorderLayout.CENTER);

    String closeButtonArray[] = { 
            bundle.getString("BTN_LBL_CLOSE")};

    CloseButtonListener closeListener = new CloseButtonListener(this);
    ButtonsPanel buttonsPanel = new ButtonsPanel(closeButtonArray, closeListener, ButtonsPanel.RIGHT);

    parent.add(buttonsPanel, BorderLayout.SOUTH);

    add(parent, BorderLayout.CENTER);
  }

  public void setVisible(boolean b) {
    super.setVisible(b);

    // Every hide disposes the list and the frame, not only the first one.
    if (!b) {
      caplist.dispose();
      dispose();
    }
  }

  public ToolsDialog(STSession session, STUser[] users) {

    // Must come first: it loads the bundle used by createKeyHandler, creates the components the
    // key listener is attached to, and creates the caplist that receives the users.
    buildUi(session);

    // install global key handler
    KeyHandler keyHandler = createKeyHandler();
    AccessibilityHelpers.addKeyListenerToSubComponents(this, keyHandler);

    addWindowListener(new DialogWindowListener(this));

    caplist.addUsers(users);
  }

  public Insets getInsets() {
    Insets insets = super.getInsets();
    // Adds 5 pixels below the content; for example, a bottom inset of 4 becomes 9.
    return new Insets(insets.top, insets.left, insets.bottom + 5, insets.right);
  }
}
