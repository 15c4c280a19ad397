/*
 * Builds a dialog for choosing a local file and a description and sending them to one recipient.
 * The constructor stores the parent, session and recipient, loads the bundle, then lays out and
 * shows the dialog; the buttons, Enter and the mnemonic keys call browseFile and sendFile.
 * sendFile checks the path, stores its directory in the session's defaultSendDir property, checks
 * the size against fileTransferMaxFileSize, then creates the transfer through the file transfer
 * service. It then shows a status dialog, starts the transfer and disposes itself. Any failed
 * check shows a message and leaves the dialog open with the path selected.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferService;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Vector;

/** Lets the user pick a file and send it to another user.
 *
 */
public class SendFileDialog extends Dialog {    // SendFileDialog class


    /** TextField showing file to send.
    */
    TextField filePathField;

    /** Text area where user enters description (can be empty).
    */
    TextArea descriptionArea;

    /** Resource bundle instance. */
    STBundle bundle;

    /** FileTransferUI component instance. */
    private FileTransferUIComp fileTransferUIComp;

    /** Parent Frame that spawned the dialog */
    private Frame parentFrame;

    /** User this dialog is trying to send a file to */
    private STUser recipient;

    /** The Sametime session. */
    private STSession session;

    boolean sendPending = false;

    /** The bundle location */
    private static String BUNDLE_PATH = "properties/filetransferui";

    /** Create a KeyHandler and place FileTransfer actions in it.
     *
     *  @return A KeyHandler contain our actions.
     */
    private KeyHandler createKeyHandler() {
        // Enter and Escape are fixed keys; the other four come from bundle mnemonics, so bundle
        // must be loaded, which the constructor does before layoutComponents.
        Vector actions = new Vector();
        // default for enter
        actions.addElement(new SendEnterKeyAction(this, KeyEvent.VK_ENTER));

        // default for escape
        actions.addElement(new SendEscapeKeyAction(this, KeyEvent.VK_ESCAPE));

        actions.addElement(new SendBrowseKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_BROWSE"))));
        actions.addElement(new SendSendKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_BTN_SEND"))));
        actions.addElement(new SendFileToSendKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_TEXT_FILE_TO_SEND"))));
        actions.addElement(new SendDescriptionKeyAction(this, KeyAction.getKeyCodeByString(bundle.getString("MN_TEXT_TYPE_DESCCRIPTION"))));
        return new KeyHandler(actions);
    }


   /** Lets the user browse.
    */
    void browseFile() {
        // Set defaults
        String defaultSendDir = (String) this.session.getSessionProperty("defaultSendDir");
        // The open chooser starts in the directory stored by the last path split in sendFile and
        // is parented on parentFrame.
        FileDialog d = new FileDialog(this.parentFrame, bundle.getString("FILE_TO_SEND_TITLE"),
                                      FileDialog.LOAD);
        d.setDirectory(defaultSendDir);

        // show the dialog
        d.show();
        // A cancelled chooser returns a null file and leaves the field unchanged; otherwise
        // directory and name are joined as returned.
        if (d.getFile() != null) {
            filePathField.setText(d.getDirectory() + d.getFile());
        }
    }



/** Show a dialog asking the user to select a file to send.
 * @param parentFrame The parent frame.
 * @param session  The session.
 * @param recipient The user to send the file to.
 * @see STSession
 * @see Frame
 * @see STUser
 */
public SendFileDialog(Frame parentFrame, STSession session, STUser recipient) {

    // The parent frame goes to Dialog and is also kept, because browseFile and the error dialogs
    // are parented on it.
    super (parentFrame);

    this.parentFrame = parentFrame;
    this.session = session;
    this.recipient = recipient;
    addWindowListener(new SendWindowListener(this));

    // Get the FileTransferUI comp instance.
    this.fileTransferUIComp = (FileTransferUIComp)
        this.session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");

    ResourceLoaderService RLServ = (ResourceLoaderService) session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
    // Loaded before layoutComponents, which reads every label and mnemonic from the bundle.
    bundle = RLServ.getBundle(BUNDLE_PATH);


    // Now that we're created, lay out the dialog.
   layoutComponents();
}


/** Send the contents of the path field as a file to the
 *  recipient
 */
 void sendFile() {


    try {
        String path;
        String fileName;
        // error checking, no empty path
        if (filePathField.getText().equals("")) {
            // Selecting and focusing the field first puts the cursor where the user must type; the
            // message keys are the same ones the receive dialog uses.
            filePathField.selectAll();
            filePathField.requestFocus();
            fileTransferUIComp.showMessage("PLEASE_ENTER_FILE_TITLE", "PLEASE_ENTER_FILE_TEXT", "PLEASE_ENTER_FILE_BTN_OK", true, false);
            return;
        }
        path = filePathField.getText();
        // get the filename and path
        int indexOfName = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
        // Example: report.txt has no separator, both lastIndexOf calls give -1, the index becomes
        // 0 and the full-path message is shown. For C:\docs\r.txt the index becomes 8, so fileName
        // is r.txt and the directory C:\docs is stored.
        indexOfName += 1;
        fileName = path.substring(indexOfName, path.length());
        if (indexOfName == 0) {
            filePathField.requestFocus();
            filePathField.selectAll();
            fileTransferUIComp.showMessage("PLEASE_ENTER_FULL_PATH_TITLE", "PLEASE_ENTER_FULL_PATH_TEXT",
                "PLEASE_ENTER_FULL_PATH_BTN_OK", true, false);
            return;
        }
        indexOfName -= 1;
        // The directory is stored before the file is checked, so even a missing or oversized file
        // updates the remembered send directory.
        path = path.substring(0, indexOfName);
        // remember the directory
        session.setSessionProperty("defaultSendDir", path);

        File sendFile = new File(filePathField.getText());

        // Requests Netscape VM rights to read properties and files before exists and length are
        // called; failures are printed and ignored.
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

        if (sendFile.exists()) {
            // error checking, no large files
            int maxFileSize = ((Integer)session.getSessionProperty("fileTransferMaxFileSize")).intValue();
            // Sizes are compared in whole units of 1000 bytes, and a limit of -1 means no limit.
            // Example: a 5,300,000-byte file gives 5300, which exceeds a limit of 5000 and shows
            // the too-large dialog.
            int currentFileSize = (int) (sendFile.length() / 1000);
            if (maxFileSize != -1 &&
                    currentFileSize > maxFileSize) {
                filePathField.requestFocus();
                filePathField.selectAll();
                // open a dialog warning to select a smaller file
                String[] fSize = FileTransferUIComp.formatFileSize(currentFileSize, bundle);
                String[] mSize = FileTransferUIComp.formatFileSize(maxFileSize, bundle);
                // The substitutions are the file's number and unit, then the limit's number and
                // unit.
                String[] sub = {fSize[0], fSize[1], mSize[0], mSize[1]};
                UbqDialog errDlg = new UbqDialog(parentFrame,
                    bundle.getString("FILE_TOO_LARGE_TITLE"),
                    bundle.formatStringArray("FILE_TOO_LARGE_TEXT", sub),
                    bundle.formatStringArray("FILE_TOO_LARGE_BTN_OK"));
                errDlg.setModal(false);
                errDlg.setVisible(true);
                return;
            }
             // The transfer is created with a FileInputStream opened on the path; if the stream
             // cannot be opened, the FileNotFoundException handler below shows the not-found
             // message.
             FileTransferService fileTransfers = ((FileTransferService)session.getCompApi("com.pelrara.sametime.filetransfer.FileTransferComp"));
            // Create the file transfer
            FileTransfer fileTransfer = fileTransfers.createFileTransfer(
                                        this.recipient,
                                        new FileInputStream(filePathField.getText()),
                                        fileName,
                                        descriptionArea.getText());

            // Show a dialog displaying its progress
            FileTransferStatusDialog statusDialog = new FileTransferStatusDialog(
                                        this.parentFrame,
                                        this.session,
                                        fileTransfer,
                                        true);
            // true is passed where the receive dialog passes false; the status dialog is shown
            // before start is called.
            statusDialog.setModal(false);
            statusDialog.showDialog();

            fileTransfer.start();

            // Put us away
            dispose();
        } else {
            // A path that does not exist gets the same not-found message as a stream that fails to
            // open.
            filePathField.requestFocus();
            filePathField.selectAll();
            fileTransferUIComp.showMessage("FILE_NOT_FOUND_TITLE", "FILE_NOT_FOUND_TEXT", "FILE_NOT_FOUND_BTN_OK", true, false);
            return;
        }
    } catch(FileNotFoundException ex) {
        // The dialog stays open with the path selected so it can be corrected.
        filePathField.requestFocus();
        filePathField.selectAll();
        ex.printStackTrace();
        fileTransferUIComp.showMessage("FILE_NOT_FOUND_TITLE", "FILE_NOT_FOUND_TEXT", "FILE_NOT_FOUND_BTN_OK", true, false);
    }
}


/** Override getInsets in order to increase insets so controls are not
 * crunched.
 */
public Insets getInsets() {
    // Uses the same 5-pixel padding on every side as the receive dialog.
    Insets i = super.getInsets();
    return (new Insets(i.top + 5, i.left + 5, i.bottom + 5, i.right + 5));
}


/** Lays out this dialog. */
    private void layoutComponents() {
    // set title
    String[] subTitle = new String[1];
    // The title is formatted with the recipient's display name.
    subTitle[0] = recipient.getDisplayName();
    String title = bundle.formatString("SEND_DLG_TITLE", subTitle);
    this.setTitle(title);
    // This fixed size is what the centering below uses; pack later resizes to the contents.
    // Example: on a 1024x768 screen the top-left corner goes to (337, 234).
    this.setSize(350, 300);

    // This layout with a 10-pixel gap is replaced further down by a plain BorderLayout before any
    // component is added to the dialog.
    this.setLayout( new BorderLayout(0, 10) );
    setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
    SendFileDialogButtonListener buttonListener = new SendFileDialogButtonListener(this);

    // set the panel with the options
    Panel optsPanel = new Panel(new BorderLayout());

    // File to send
    Label fileToSendLabel = new Label(bundle.getString("SEND_DLG_LBL_FILE_TO_SEND"));
    optsPanel.add( fileToSendLabel , BorderLayout.NORTH);

    Panel horizontalPanel = new Panel(new BorderLayout());
    this.filePathField = new TextField(30);
    Button browseButton = new Button(bundle.getString("SEND_DLG_BTN_BROWSE"));
    browseButton.addActionListener(buttonListener);
    horizontalPanel.add(filePathField,BorderLayout.CENTER);
    horizontalPanel.add(browseButton, BorderLayout.EAST);
    optsPanel.add(horizontalPanel, BorderLayout.CENTER);

    // A limit of -1 shows the unlimited text with an empty second value; otherwise formatFileSize
    // supplies number and unit, so the note always gets two substitutions.
    Integer size = (Integer)session.getSessionProperty("fileTransferMaxFileSize");
    String sizeString[] = null;
    if (size.intValue() == -1) {
        sizeString = new String[2];
        sizeString[0] = bundle.getString("SEND_DLG_FILE_SIZE_UNLIMITED");
        sizeString[1] = "";
    } else {
        sizeString = FileTransferUIComp.formatFileSize(size.intValue(), bundle);
    }

    Label filesSizeLabel = new Label(bundle.formatString("SEND_DLG_LBL_NOTE", sizeString));
    optsPanel.add(filesSizeLabel, BorderLayout.SOUTH);

    // Description
    Panel descPanel = new Panel(new BorderLayout());
    Label descriptionLabel = new Label(bundle.getString("SEND_DLG_LBL_DESCR"));
    // The description may be left empty; its text is passed as typed to createFileTransfer.
    descriptionArea = new TextArea("", 3, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    descriptionArea.addKeyListener(new SendDescriptionKeyListener(this));
    descriptionArea.addMouseListener(new SendDescriptionMouseListener(this));

    descPanel.add(descriptionLabel, BorderLayout.NORTH);
    descPanel.add(descriptionArea, BorderLayout.CENTER);


    // Lay out the buttons.
    String[] labels = {bundle.getString("SEND_DLG_BTN_SEND"), bundle.getString("SEND_DLG_BTN_CANCEL")};
    ButtonsPanel buttons = new ButtonsPanel(labels,  buttonListener, ButtonsPanel.RIGHT);
    // Looked up by its label string and used only to take the initial focus.
    Button sendButton = buttons.getButton(bundle.getString("SEND_DLG_BTN_SEND"));


    this.setLayout(new BorderLayout());


    this.add(optsPanel, BorderLayout.NORTH);
    this.add(descPanel, BorderLayout.CENTER);
    this.add(buttons, BorderLayout.SOUTH);


    // Sized to its contents before it is centered.
    pack();
    // Center this dialog on the screen.
    Dimension us = getSize(), firstMonitor = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((firstMonitor.width - us.width) / 2, (firstMonitor.height - us.height) / 2);

    // The key handler is attached after all panels are added, so it reaches every subcomponent.
    AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());

    sendButton.requestFocus();
    filePathField.getCursor();
    // Show everything.
    setResizable(false);

    // Showing is the last step of the constructor, so the dialog appears as soon as it is created.
    setVisible(true);
}
}   // end of SendFileDialog class
