/*
 * Builds and shows a window for an incoming file transfer, letting the user pick a destination
 * path and then accept or decline. The constructor registers a transfer listener, loads the
 * resource bundle, makes sure the remembered save directory exists, then lays out and shows the
 * window. Buttons, keys and window events lead back to accept, decline and browseSaveLocation.
 * Accept opens the output file, stores its directory back into the session's defaultSaveDir
 * property, hands the transfer to a status dialog and disposes this window, while decline rejects
 * the transfer; both detach the transfer listener first. showCanceled disables every control and
 * retitles the window.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

/** Displays information about a file transfer to the user
 *  and asks whether it should be accepted.
 *
 */
public class ReceiveFileDialog extends Frame {    // ReceiveFileDialog class
    /** Accept button.
     *  @see #layoutComponents
     */
    private Button acceptButton;

    /** Browse button.
     * @see #layoutComponents
     */
    private Button browseButton;

    /** Decline button.
     * @see #layoutComponents
     */
    private Button declineButton;

    /** The file transfer listener.
     * @see #ReceiveFileDialog
     * @see #decline
     */
    private ReceiveFileTransferListener transferListener;

    /** Text field for where to save the file. */
    TextField saveAsField;
    /** FileTransferUI component instance. */
    private FileTransferUIComp fileTransferUIComp;
    /** Resource bundle instance. */
    STBundle bundle;
    /** Frame to be the parent of this dialog */
    private Frame parentFrame;
    /** The file transfer. */
    private FileTransfer fileTransfer;
    /** The Sametime session. */
    private STSession session;
    /** The ChatUI component */
    private ChatUI chatUI;
    /** The bundle location */
    private static String BUNDLE_PATH = "properties/filetransferui";

    /** Allocate a KeyHandler.
     *
     *  @return A KeyHandler that contains an
     *          action for our Dialog.
     */
    private KeyHandler createKeyHandler() {
        // Builds the key bindings for the whole window. Enter and Escape are fixed keys, while the
        // browse, accept, decline and save-as keys come from the bundle's mnemonic strings, so
        // bundle must already be loaded. layoutComponents attaches the resulting handler to every
        // subcomponent.
        Vector actions = new Vector();

        // default for enter
        actions.addElement(new ReceiveEnterKeyAction(this, KeyEvent.VK_ENTER));

        // default for escape
        actions.addElement(new ReceiveEscapeKeyAction(this, KeyEvent.VK_ESCAPE));

        // Each mnemonic string is turned into a key code by KeyAction.getKeyCodeByString, so a
        // mnemonic changes with the bundle and not with the code.
        actions.addElement(new ReceiveBrowseKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_BROWSE"))));
        actions.addElement(new ReceiveAcceptKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_ACCEPT"))));
        actions.addElement(new ReceiveDeclineKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_DECLINE"))));
        actions.addElement(new ReceiveSaveAsKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_TEXT_SAVE_AS"))));
        return new KeyHandler(actions);
    }


    /** Show a dialog asking if an incoming file transfer should be
     *  accepted or declined.
     *
     *  @param parentFrame  parent frame
     *  @param session  The session.
     *  @param fileTransfer The file transfer.
     *  @see #decline
     *  @see #accept
     */
    public ReceiveFileDialog(Frame parentFrame, STSession session, FileTransfer fileTransfer) {

        // These fields are set first because layoutComponents, called near the end of the
        // constructor, reads fileTransfer, session and bundle.
        this.parentFrame = parentFrame;
        this.session = session;
        this.fileTransfer = fileTransfer;
        addWindowListener(new ReceiveWindowListener(this));

        // Listen for the file transfer disconnecting, canceled, or timing out.
        transferListener = new ReceiveFileTransferListener(this);
        // The listener is attached before the window is shown, and it stays attached until decline
        // runs or accept has opened its output stream.
        this.fileTransfer.addFileTransferListener(this.transferListener);
        // Get the FileTransferUI comp instance.
        fileTransferUIComp = (FileTransferUIComp)
                this.session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
        chatUI = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");

        ResourceLoaderService RLServ = (ResourceLoaderService) session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        // The bundle must be set here, before layoutComponents and createKeyHandler, which read
        // every label, title and mnemonic from it.
        bundle = RLServ.getBundle(BUNDLE_PATH);

        // On the Netscape VM, this asks PrivilegeManager for property-read and file-access rights.
        // The class is looked up by reflection, so it is needed only at run time; any failure is
        // printed and the constructor carries on.
        if (StaticProps.m_bNSVendor) {
            try {
                Class pmString = Class.forName("java.lang.String");
                Class pm = Class.forName("netscape.security.PrivilegeManager");
                Class[] enablePrivTypes = new Class[1];
                enablePrivTypes[0] = pmString;
                Method enablePriv = pm.getMethod("enablePrivilege", enablePrivTypes);
                enablePriv.invoke(null, new Object[] {"UniversalPropertyRead"});
                enablePriv.invoke(null, new Object[] {"UniversalFileAccess"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Make sure the default save directory exists
        File file;
        // The remembered save directory is a session property. accept overwrites it, and the
        // layout and browse code start from it.
        String defaultSaveDir = (String) this.session.getSessionProperty("defaultSaveDir");
        file  = new File(defaultSaveDir);
        if (file.exists() == false) {
            // mkdirs also creates any missing parent directories; its result is not checked here.
            file.mkdirs();
        }

        // Layout also makes the window visible, so the dialog is already on screen when the beep
        // sounds.
        layoutComponents();

        // Notify the user
        Toolkit.getDefaultToolkit().beep();
    }



/** Decline this file transfer.
 */
    void decline() {
        // The transfer is declined first, then the listener is removed so this window, about to be
        // disposed, gets no further transfer callbacks.
        this.fileTransfer.decline();
        this.fileTransfer.removeFileTransferListener(this.transferListener);
        this.dispose();
    }



/** Accept this file transfer. */
    void accept() {
        // Asks the Netscape VM for property-write and file-access rights, since accept writes a
        // session property and creates the output file; failures are printed and ignored.
        if (StaticProps.m_bNSVendor) {
            try {
                Class pmString = Class.forName("java.lang.String");
                Class pm = Class.forName("netscape.security.PrivilegeManager");
                Class[] enablePrivTypes = new Class[1];
                enablePrivTypes[0] = pmString;
                Method enablePriv = pm.getMethod("enablePrivilege", enablePrivTypes);
                enablePriv.invoke(null, new Object[] {"UniversalPropertyWrite"});
                enablePriv.invoke(null, new Object[] {"UniversalFileAccess"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty path shows a message and returns, leaving the window open and the transfer
        // pending.
        if (saveAsField.getText().equals("")) {
            fileTransferUIComp.showMessage("PLEASE_ENTER_FILE_TITLE", "PLEASE_ENTER_FILE_TEXT", "PLEASE_ENTER_FILE_BTN_OK", true, false);
            return;
        }

        // the path must be absolute
        File saveFile = new File(saveAsField.getText());
        // A relative name such as a.txt is rejected the same way, since java.io.File would resolve
        // it against the working directory and not against a folder the user chose.
        if (saveFile.isAbsolute() == false) {
            fileTransferUIComp.showMessage("PLEASE_ENTER_FULL_PATH_TITLE", "PLEASE_ENTER_FULL_PATH_TEXT",
                "PLEASE_ENTER_FULL_PATH_BTN_OK", true, false);
            return;
        }

        // Create the output file (to write the data into)
        try {
            // Splits the path at its last separator of either kind. Example: for C:\recv\a.txt the
            // last backslash is at 7, so name becomes a.txt and path becomes C:\recv, which is
            // stored as the new default save directory.
            String path = saveAsField.getText();

            // get the filename and path
            int indexOfName = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
            indexOfName += 1;
            String name = path.substring(indexOfName, path.length());
            indexOfName -= 1;
            path = path.substring(0, indexOfName);

            // remember the directory
            session.setSessionProperty("defaultSaveDir", path);
            // Create the output stream.

            FileOutputStream out = new FileOutputStream(saveAsField.getText());

            // The listener is detached only after the output file has opened; from here on the
            // status dialog tracks the transfer and not this window.
            fileTransfer.removeFileTransferListener(this.transferListener);
            // Passes false where SendFileDialog passes true, plus the destination path.
            FileTransferStatusDialog statusDialog = new FileTransferStatusDialog(parentFrame, session, fileTransfer, false, saveAsField.getText());
            statusDialog.setModal(false);
            statusDialog.showDialog();

            // The status dialog is already showing when the transfer is accepted with the open
            // stream; this window is disposed afterwards.
            this.fileTransfer.accept(out);
            dispose();
        } catch(IOException ex) {
            // If the file cannot be created, the error dialog names the path and this window stays
            // open so another path can be tried. The listener is still attached, because it is
            // removed only after the stream opens.
            ex.printStackTrace();
            String[] sub = new String[1];
            sub[0] = saveAsField.getText();
            UbqDialog errDlg = new UbqDialog(parentFrame, bundle.getString("CAN_NOT_WRITE_TO_FILE_TITLE"),
                bundle.formatStringArray("CAN_NOT_WRITE_TO_FILE_TEXT", sub),
                bundle.formatStringArray("CAN_NOT_WRITE_TO_FILE_BTN_OK"));
            errDlg.setModal(false);
            errDlg.setVisible(true);
        }
    }


/** Override getInsets in order to increase insets so controls are not
 * crunched.
 */
    public Insets getInsets() {
        Insets i = super.getInsets();
        // Adds 5 pixels on every side of the frame's own insets; for example, a top inset of 23
        // becomes 28.
        return (new Insets(i.top + 5, i.left + 5, i.bottom + 5, i.right + 5));
    }


/** Disables the controls and shows the canceled title. */
    void showCanceled() {
        // Every input is disabled and the title replaced, so neither accept nor decline can be
        // triggered from the buttons afterwards.
        browseButton.setEnabled(false);
        acceptButton.setEnabled(false);
        declineButton.setEnabled(false);
        saveAsField.setEnabled(false);
        setTitle(bundle.getString("FT_STATUS_TITLE_CANCELED"));
    }



    /** Lays out this dialog. */
        private void layoutComponents() {

        // set title
        String[] subTitle = new String[1];
        // The title is formatted with the partner's display name as its only substitution.
        subTitle[0] = fileTransfer.getPartner().getDisplayName();
        String title = bundle.formatString("RECEIVE_DLG_TITLE", subTitle);
        this.setTitle(title);
        // The font is the first name in the toolkit's font list.
        setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));

        // set up sub_panels
        setBackground(SystemColor.control);
        setLayout( new BorderLayout(0, 6) );
        ReceiveButtonListener buttonListener = new ReceiveButtonListener(this);

        // file description
        Panel upperPanel = new Panel(new BorderLayout());
        {
            Panel myPanel = new Panel(new BorderLayout());
            Label descLabel = new Label(bundle.getString("RECEIVE_DLG_LBL_DESCR"));
            // Read-only fields show the sender's description and the file name with its size; the
            // user can't edit either.
            TextComponent txtField = new TextArea(fileTransfer.getFileDesc(), 3, 30);
            txtField.setEditable(false);
            myPanel.add(descLabel, BorderLayout.NORTH);
            myPanel.add(txtField, BorderLayout.CENTER);
            upperPanel.add(myPanel, BorderLayout.NORTH);
        }
        // file to receive
        {
            Panel myPanel = new Panel(new BorderLayout());
            Label fileToReceiveLabel = new Label(bundle.getString("RECEIVE_DLG_LBL_FILE"));
            // The byte count is divided by 1000 before formatting, and the two returned strings
            // are used as number and unit; for example, 2,500,000 bytes passes 2500.
            String fileSize[] =  FileTransferUIComp.formatFileSize(fileTransfer.getFileSize()/1000, bundle);
            String fileName = fileTransfer.getFileName() + " ("  + fileSize[0] + " " + fileSize[1] + ")";
            TextComponent txtField = new TextField(fileName);
            txtField.setEditable(false);
            myPanel.add(fileToReceiveLabel, BorderLayout.NORTH);
            myPanel.add(txtField, BorderLayout.CENTER);
            upperPanel.add(myPanel, BorderLayout.CENTER);
        }


        // dest file
        Panel middlePanel = new Panel(new BorderLayout(0, 6));
        {

        Label rcvDestFileLabel = new Label(bundle.getString("RECEIVE_DLG_LBL_SAVE_AS"));
        middlePanel.add(rcvDestFileLabel, BorderLayout.NORTH);


        Panel horizontalPanel = new Panel(new BorderLayout(5, 6));


            // The default destination is the remembered directory, a separator and the bare
            // incoming name; for example, C:\recv and docs/a.txt give C:\recv\a.txt. If the
            // transfer has no file name, getLocalFileName returns null and the text ends in null.
            String defaultSaveDir = (String) session.getSessionProperty("defaultSaveDir");
            saveAsField = new TextField(30);
            saveAsField.setText(defaultSaveDir + File.separatorChar + getLocalFileName());
            browseButton = new Button(bundle.getString("RECEIVE_DLG_BTN_BROWSE"));
            browseButton.addActionListener(buttonListener);
            horizontalPanel.add(saveAsField, BorderLayout.CENTER);
            horizontalPanel.add(browseButton, BorderLayout.EAST);

        // Adding the label a second time moves it from NORTH to CENTER; the path row sits below it
        // in SOUTH.
        middlePanel.add(rcvDestFileLabel, BorderLayout.CENTER);
        middlePanel.add(horizontalPanel, BorderLayout.SOUTH);

        }

        String[] labels = {bundle.getString("RECEIVE_DLG_BTN_ACCEPT"), bundle.getString("RECEIVE_DLG_BTN_DECLINE")};
        ButtonsPanel buttons = new ButtonsPanel(labels, buttonListener, ButtonsPanel.RIGHT);
        // The buttons are looked up by the same bundle strings used as their labels, so these
        // lookups must match the labels array.
        acceptButton = buttons.getButton(bundle.getString("RECEIVE_DLG_BTN_ACCEPT"));
        declineButton = buttons.getButton(bundle.getString("RECEIVE_DLG_BTN_DECLINE"));


        //set up main buttons then add all subpanels and set main layout
        this.add(upperPanel, BorderLayout.NORTH);
        this.add(middlePanel, BorderLayout.CENTER);
        this.add(buttons, BorderLayout.SOUTH);

        // pack sizes the window to its contents, which centering then uses
        pack();

        // Center this dialog on the screen
        Dimension us = getSize(), firstMonitor = Toolkit.getDefaultToolkit().getScreenSize();
        // The key handler is attached after all panels are added, so every subcomponent already
        // exists.
        setLocation((firstMonitor.width - us.width) / 2,
            (firstMonitor.height - us.height) / 2);

        AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());

        // The size is fixed and the window is shown and brought forward with focus.
        setResizable(false);
        setVisible(true);
        super.toFront();
        requestFocus();
        show();
    }


    /** Returns the name of the incoming file without any directory part. */
    private String getLocalFileName() {
        // Strips any directory part from the sender's name using the last backslash or slash. For
        // example, docs\a.txt gives a.txt, and a name without separators comes back whole because
        // the index is -1. A null name is returned unchanged.
        String name = fileTransfer.getFileName();
        if (name == null) {
            return name;
        }
        int indexOfName = Math.max(name.lastIndexOf('\\'), name.lastIndexOf('/'));
        return name.substring(indexOfName + 1);
    }


    public void toFront()  {
        // Unlike the inherited toFront, this also shows a hidden window and asks for focus.
        if (isVisible() == false) {
            setVisible(true);
        }
        super.toFront();
        requestFocus();
    }


/** Lets the user pick a location to save the file.
 */
    void browseSaveLocation() {

        // Requests Netscape VM rights for property and file reads by reflection; failures are
        // printed and the browse continues.
        if (StaticProps.m_bNSVendor) {
            try {
                Class pmString = Class.forName("java.lang.String");
                Class pm = Class.forName("netscape.security.PrivilegeManager");
                Class[] enablePrivTypes = new Class[1];
                enablePrivTypes[0] = pmString;
                Method enablePriv = pm.getMethod("enablePrivilege", enablePrivTypes);
                enablePriv.invoke(null, new Object[] {"UniversalPropertyRead"});
                enablePriv.invoke(null, new Object[] {"UniversalFileRead"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set defaults
        String defaultSaveDir = (String) this.session.getSessionProperty("defaultSaveDir");
        // The save chooser opens in the remembered directory with the incoming file name filled
        // in; it is parented on parentFrame, not on this window.
        FileDialog dialog = new FileDialog(this.parentFrame, bundle.getString("SAVE_FILE_AS"), FileDialog.SAVE);
        dialog.setDirectory(defaultSaveDir);
        dialog.setFile(getLocalFileName());

        // show the dialog
        dialog.show();

        // getFile is null when the user cancels, which leaves the current text as it is; otherwise
        // directory and file are joined without adding a separator.
        if (dialog.getFile() != null) {
            saveAsField.setText(dialog.getDirectory() + dialog.getFile());
        }
    }


}


// end ReceiveFileDialog class
