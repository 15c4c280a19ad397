package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginAdapter;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.STBase;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.filetransfer.FileTransferComp;
import com.pelrara.sametime.filetransfer.FileTransferService;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;

/**
 * The file transfer user interface. It opens the send dialog for sendFile and a receive window
 * for each file offered to this user. It keeps the session properties the dialogs read:
 * fileTransferMaxFileSize (the server's attribute 9009, in units of 1000 bytes, -1 unlimited,
 * 0 while unknown), defaultSendDir and defaultSaveDir. It needs the STBase, FileTransferComp,
 * AwarenessComp and ResourceLoaderComp of the session to be registered first.
 */
public class FileTransferUIComp extends STComp implements FileTransferUI {

    public static final String COMP_NAME = "com.pelrara.sametime.filetransferui.FileTransferUIComp";

    public FileTransferUIComp(STSession session) throws DuplicateObjectException {
        super(COMP_NAME, session);
        this.session = session;
        session.registerComponent(getName(), this);
        session.setSessionProperty("defaultSendDir", System.getProperty("user.home"));
        session.setSessionProperty("defaultSaveDir", System.getProperty("user.home"));
        clearAttribute();
        bundle = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/filetransferui");
        ((FileTransferService)session.getCompApi(FileTransferComp.COMP_NAME))
            .addFileTransferServiceListener(new FileTransferUIInitiationListener(this));
        awarenessService = (AwarenessService)session.getCompApi(AwarenessComp.COMP_NAME);
        awarenessService.addToAttrFilter(new int[] {AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE});
        watchList = awarenessService.createWatchList();
        watchList.addAttrListener(new AwarenessAttributeListener(this));
        final CommunityService community = (CommunityService)session.getCompApi(STBase.COMP_NAME);
        // the server to watch is known before the login listener hears of the login
        community.addLoginListener(new LoginAdapter() {
            public void loggedIn(LoginEvent event) {
                serverUser = community.getLogin().getServer();
            }
        });
        FileTransferUILoginListener loginListener = new FileTransferUILoginListener(this);
        community.addLoginListener(loginListener);
        if (community.isLoggedIn()) {
            serverUser = community.getLogin().getServer();
            loginListener.loggedIn(null);
        }
    }

    /**
     * Opens the dialog that sends a file to the user.
     */
    public void sendFile(STUser user) {
        new SendFileDialog(getParentFrame(), session, user);
    }

    /**
     * Whether files offered to this user are shown; if not they are declined.
     */
    public void setReceiveEnabled(boolean enabled) {
        receiveEnabled = enabled;
    }

    Frame getParentFrame() {
        Frame frame = (Frame)session.getSessionProperty("mainFrame");
        if (frame == null)
            return new Frame();
        return frame;
    }

    void startWatching() {
        // adding the server brings its attributes as a change
        watchList.addItem(serverUser);
    }

    void updateAttribute(Integer maxFileSize) {
        session.setSessionProperty("fileTransferMaxFileSize", maxFileSize);
    }

    void clearAttribute() {
        session.setSessionProperty("fileTransferMaxFileSize", Integer.valueOf(0));
    }

    void attributesQueried(STWatchedUser watched) {
        STExtendedAttribute attribute = watched.getAttribute(AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE);
        if (attribute == null)
            clearAttribute();
        else
            updateAttribute(Integer.valueOf(attribute.getInt()));
    }

    void attributeQueryFailed() {
        clearAttribute();
    }

    /**
     * A message box from the bundle's keys, with the alert image if asked.
     */
    void showMessage(String titleKey, String textKey, String buttonKey, boolean alert, boolean modal) {
        UbqDialog dialog = new UbqDialog(getParentFrame(), bundle.getString(titleKey),
            bundle.formatStringArray(textKey), bundle.formatStringArray(buttonKey));
        if (alert)
            dialog.setImage(ImageResources.getInstance().getImage("images/alert.gif"));
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    /**
     * A size in units of 1000 bytes as {number, unit}: KB below 1000, else MB with one decimal.
     */
    static String[] formatFileSize(int size, STBundle bundle) {
        if (size < 1000)
            return new String[] {String.valueOf(size), bundle.getString("FILE_SIZE_KB")};
        return new String[] {size / 1000 + "." + size % 1000 / 100, bundle.getString("FILE_SIZE_MB")};
    }

    STSession session;
    boolean loggedIn;
    boolean receiveEnabled = true;
    AwarenessService awarenessService;
    STServer serverUser;
    WatchList watchList;
    private STBundle bundle;
}
