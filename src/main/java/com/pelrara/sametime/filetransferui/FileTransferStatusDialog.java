/*
 * Builds a status dialog that listens to one FileTransfer. Progress events rewrite the progress
 * label, and the declined, completed and canceled events relabel the button Close and retitle the
 * dialog. The constructor creates the labels and registers the listener, and showDialog lays out,
 * sizes and shows the window. Cancel, Enter and Escape lead to cancel(), which detaches the
 * listener, cancels the transfer and disposes the dialog.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferListener;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Shows how far one transfer has gone, on the sender's or the recipient's side, and how it
 * ended. Its button cancels the transfer while it runs and closes the dialog once it has ended.
 */
class FileTransferStatusDialog extends Dialog implements FileTransferListener, ActionListener {

    FileTransferStatusDialog(Frame parentFrame, STSession session, FileTransfer fileTransfer, boolean isSender) {
        // The sender's dialog shows the file name where the recipient's shows its save path.
        this(parentFrame, session, fileTransfer, isSender, fileTransfer.getFileName());
    }

    /**
     * The recipient's dialog shows where the file is saved.
     */
    FileTransferStatusDialog(Frame parentFrame, STSession session, FileTransfer fileTransfer, boolean isSender, String savePath) {
        super(parentFrame);
        this.fileTransfer = fileTransfer;
        bundle = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/filetransferui");
        setTitle(bundle.formatString(isSender ? "FT_STATUS_TITLE_SENDING" : "FT_STATUS_TITLE_RECEIVING",
            fileTransfer.getPartner().getDisplayName()));
        fileLabel = new Label(bundle.formatString("FT_STATUS_LBL_FILE", savePath));
        // fileTransfer is set first because progress reads the file size from it.
        progressLabel = new Label(progress(0));
        fileTransfer.addFileTransferListener(this);
        addWindowListener(new StatusDialogWindowListener(this));
    }

    /**
     * Lays out and shows the dialog.
     */
    void showDialog() {
        setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
        Panel labels = new Panel(new GridLayout(0, 1));
        labels.add(fileLabel);
        labels.add(progressLabel);
        String cancel = bundle.getString("FT_STATUS_BTN_CANCEL");
        ButtonsPanel buttons = new ButtonsPanel(new String[] {cancel}, this, ButtonsPanel.RIGHT);
        // The button is kept so that ended can relabel it to Close.
        button = buttons.getButton(cancel);
        setLayout(new BorderLayout(0, 10));
        add(labels, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        Vector actions = new Vector();
        actions.addElement(new StatusDialogKeyAction(this, KeyEvent.VK_ENTER));
        actions.addElement(new StatusDialogCancelKeyAction(this, KeyEvent.VK_ESCAPE));
        // The key handler goes on every subcomponent, so Enter and Escape work wherever focus is.
        AccessibilityHelpers.addKeyListenerToSubComponents(this, new KeyHandler(actions));
        pack();
        // pack gives the natural size; the width is then raised to at least 350 pixels, keeping
        // the packed height.
        setSize(Math.max(getWidth(), 350), getHeight());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog on the screen, not on its parent frame.
        setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
        setVisible(true);
    }

    /**
     * Stops the transfer if it still runs, and closes the dialog.
     */
    void cancel() {
        // The listener is removed first, so the canceled event that cancel fires does not update a
        // dialog being disposed. After the transfer has ended, FileTransfer.end returns at once,
        // so the same call only closes the dialog.
        fileTransfer.removeFileTransferListener(this);
        fileTransfer.cancel();
        dispose();
    }

    /**
     * The button's action: cancel while running, close once ended.
     */
    void performDefaultAction() {
        cancel();
    }

    public void actionPerformed(ActionEvent event) {
        performDefaultAction();
    }

    public void fileTransferProgress(FileTransferEvent event) {
        progressLabel.setText(progress(event.getBytesTransferred()));
    }

    public void fileTransferCompleted(FileTransferEvent event) {
        // Completion keeps the last progress text in place of a message.
        ended("FT_STATUS_TITLE_COMPLETED", progressLabel.getText());
    }

    public void fileTransferDeclined(FileTransferEvent event) {
        ended("FT_STATUS_TITLE_DECLINED", bundle.formatString("FT_STATUS_DECLINED", fileTransfer.getPartner().getDisplayName()));
    }

    public void fileTransferCanceled(FileTransferEvent event) {
        ended("FT_STATUS_TITLE_CANCELED", bundle.getString("FT_STATUS_CANCELED"));
    }

    private void ended(String titleKey, String text) {
        progressLabel.setText(text);
        // An event can arrive before showDialog has created the button.
        if (button != null)
            button.setLabel(bundle.getString("FT_STATUS_BTN_CLOSE"));
        setTitle(bundle.getString(titleKey));
    }

    private String progress(int bytes) {
        // Sizes are passed in units of 1000 bytes, using integer division. 2,500,000 bytes becomes
        // 2500, which formatFileSize shows as 2.5 MB, while 999 bytes shows as 0 KB.
        String done[] = FileTransferUIComp.formatFileSize(bytes / 1000, bundle);
        String size[] = FileTransferUIComp.formatFileSize(fileTransfer.getFileSize() / 1000, bundle);
        return bundle.formatString("FT_STATUS_LBL_PROGRESS", new String[] {done[0], done[1], size[0], size[1]});
    }

    public Insets getInsets() {
        Insets i = super.getInsets();
        // Adds 5 pixels of padding on each side inside the frame's own insets.
        return new Insets(i.top + 5, i.left + 5, i.bottom + 5, i.right + 5);
    }

    private FileTransfer fileTransfer;
    private STBundle bundle;
    private Label fileLabel;
    private Label progressLabel;
    private Button button;
}
