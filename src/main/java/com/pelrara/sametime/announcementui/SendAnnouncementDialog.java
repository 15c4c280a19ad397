/*
 * Builds and shows a window for composing an announcement to a fixed set of recipients, and sends
 * it through the session's announcement service. The constructor looks up the resource loader, its
 * string bundle and the announcement service. buildLayout then assembles the message area, a
 * recipient tree and an allow-respond checkbox, attaches keyboard shortcuts and makes the dialog
 * visible. sendMessage reads the text and the checkbox, sends to every recipient passed in, and
 * disposes the dialog.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeView;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendAnnouncementDialog extends Dialog
{

    /**
     * Lists each recipient as a tree node. STGroup entries get the shortcut icon, their name and
     * kind 1. Every other entry is cast to STUser and shown by display name with kind 0, so a
     * recipient that is neither throws ClassCastException. An empty array yields an empty tree.
     */
    private Panel createRecipientsPanel()
    {
        TreeModel model = new TreeModel();
        model.sortOnOff(true);
        // The view is registered as a listener of its model before any nodes are added, so the
        // batch insert at the end of this method reaches it.
        recipientTree = new TreeView(model, TreeView.MULTIPLE_SELECTION, true);
        model.addTreeModelListener(recipientTree);
        Image groupIcon = resourceLoader.getImage("images/shortcut.gif");
        Image userIcon = resourceLoader.getImage("images/user.gif");
        Vector treeMembers = new Vector();
        int i = 0;
        do
        {
            if(i >= recipients.length)
                break;
            if(recipients[i] instanceof STGroup)
                treeMembers.addElement(new RecipientTreeNode(recipients[i], recipients[i].getName(), groupIcon, (short)1));
            else
                treeMembers.addElement(new RecipientTreeNode(recipients[i], ((STUser)recipients[i]).getDisplayName(), userIcon, (short)0));
            i++;
        } while(true);
        model.insertNodes(treeMembers);
        Panel panel = new Panel(new RecipientsLayout(this));
        panel.add(recipientTree, "Center");
        return panel;
    }

    /**
     * Each shortcut key comes from a mnemonic string in the bundle, turned into a key code by
     * KeyAction; only Escape is fixed.
     */
    private KeyHandler createKeyHandler()
    {
        Vector keyActions = new Vector();
        keyActions.addElement(new EscapeKeyAction(this, KeyEvent.VK_ESCAPE));
        keyActions.addElement(new SendKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_SEND"))));
        keyActions.addElement(new RecipientsKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_LIST_RECIPIENTS"))));
        keyActions.addElement(new AllowRespondKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_CHCKBOX_ALLOW_RESPOND"))));
        return new KeyHandler(keyActions);
    }

  
    public SendAnnouncementDialog(Frame frame, STSession session, STObject recipients[])
    {
        super(frame);
        sending = false;
        parentFrame = frame;
        this.session = session;
        this.recipients = recipients;
        addWindowListener(new DialogCloseListener(this));

        resourceLoader = (ResourceLoaderService)this.session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        bundle = resourceLoader.getBundle(BUNDLE_PATH);
        announcementService = (AnnouncementService)this.session.getCompApi("com.pelrara.sametime.announcement.AnnouncementComp");
        // The resource loader, bundle and service must be set before this call, because
        // buildLayout reads every label, font and image through them.
        buildLayout();
    }
    
    void sendMessage()
    {
        // Splitting on newline and appending CRLF after each piece normalises line endings.
        // StringTokenizer skips empty tokens, so blank lines vanish: "a\n\nb" becomes
        // "a\r\nb\r\n", and an empty area gives "".
        StringTokenizer st = new StringTokenizer(messageArea.getText(), "\n");
        String message = "";
        while(st.hasMoreElements()) 
            message += st.nextElement() + "\r\n";
        // Every recipient passed to the constructor is sent to; the tree's selection is not
        // consulted here.
        announcementService.sendAnnouncement(recipients, allowRespondCheckbox.getState(), message);
        dispose();
    }

    public Insets getInsets()
    {
        Insets insets = super.getInsets();
        // Adds a 5-pixel margin on every side, so a top inset of 25 becomes 30.
        return new Insets(insets.top + 5, insets.left + 5, insets.bottom + 5, insets.right + 5);
    }

    private void buildLayout()
    {
        setTitle(bundle.getString("SEND_DLG_TITLE"));
        setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
        setSize(350, 300);
        setLayout(new BorderLayout(0, 6));

        ButtonActionListener buttonActionListener = new ButtonActionListener(this);
        // Top Panel
        Panel topPanel = new Panel(new BorderLayout());

        // Instructions
        Label instructions = new Label(bundle.getString("SEND_DLG_INSTRUCTIONS"));
        Label tip = new Label(bundle.getString("SEND_DLG_TIP"));

        // Message Input
        messageArea = new TextArea("", 3, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
        messageArea.setEditable(true);
        messageArea.addKeyListener(new MessageKeyListener(this));
        messageArea.addTextListener(new MessageTextListener(this));

        topPanel.add(instructions, "North");
        topPanel.add(tip, "Center");
        topPanel.add(messageArea, "South");
        
        
        Panel centerPanel = new Panel(new BorderLayout(0, 6));

        // Recipients
        Label recipientsLabel = new Label(bundle.getString("SEND_DLG_RECIPIENTS"));
        // build recipients tree
        recipientsPanel = createRecipientsPanel();

        add(recipientsPanel, "Center");
        
        // Checkbox AND Recipient List
        allowRespondCheckbox = new Checkbox(bundle.getString("SEND_DLG_ALLOW_RESPOND"), false);        
        centerPanel.add(recipientsLabel, "North");
        centerPanel.add(recipientsPanel, "Center");
        centerPanel.add(allowRespondCheckbox, "South");

        // Bottom Panel
        Panel bottomPanel = new Panel(new BorderLayout());
        String buttonLabels[] = {
            bundle.getString("SEND_DLG_BTN_SEND"), bundle.getString("SEND_DLG_BTN_CANCEL")
        };
        ButtonsPanel buttonsPanel = new ButtonsPanel(buttonLabels, buttonActionListener, ButtonsPanel.RIGHT);
        // ButtonsPanel creates the buttons itself, so the Send button is looked up by its
        // localized label.
        sendButton = buttonsPanel.getButton(buttonLabels[0]);
        Statusbar statusbar = new Statusbar(bundle.getString("SEND_DLG_NOT_SECURED"), bundle.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"), bundle.getInt("STATUSBAR_HEIGHT"), resourceLoader.getImage("images/no_encrypt_key.gif"));
        bottomPanel.add(buttonsPanel, "North");
        bottomPanel.add(statusbar, "South");

        // Frame
        add(topPanel, "North");
        add(centerPanel, "Center");
        add(bottomPanel, "South");
        // Centering uses the 350x300 size set above, since pack runs later. On a 1280x1024 screen
        // the corner lands at (465, 362), and pack then resizes the dialog from that corner.
        Dimension frameSize = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // Called only after all components exist, so the shortcut handler can be attached to the
        // whole component tree built above.
        AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
        sendButton.setEnabled(false);
        pack();
        setResizable(false);
        // Showing the dialog here means the constructor returns with the window already on screen.
        setVisible(true);
    }
    TreeView recipientTree;
    Panel recipientsPanel;
    Button sendButton;
    Checkbox allowRespondCheckbox;
    TextArea messageArea;
    private STObject recipients[];
    STBundle bundle;
    private ResourceLoaderService resourceLoader;
    private AnnouncementService announcementService;
    private Frame parentFrame;
    /**
     * Resource path of the string bundle that holds this dialog's labels, mnemonics, fonts and
     * status bar height.
     */
    private static String BUNDLE_PATH = "properties/announcementui";
    private STSession session;
    private boolean sending;
    boolean ready = true;
}
