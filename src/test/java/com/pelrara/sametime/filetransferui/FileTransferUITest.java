/*
 * Drives the send, receive and status dialogs of two clients against a local CommunityServer whose
 * services come from a generated attributes file that sets a file size limit. Tests call the UI
 * components directly or dispatch synthetic key, action and window events. They then locate the
 * resulting windows by type and title through shown, which polls Window.getWindows and records
 * each window it returns in the static handed list, so the same window is never returned twice.
 * Saved files go to a per-user folder under the JUnit temporary directory, and every window is
 * disposed after each test.
 */
package com.pelrara.sametime.filetransferui;

import static com.pelrara.sametime.community.STBaseTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AwarenessComp;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.filetransfer.*;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderComp;
import com.pelrara.standin.CommunityServer;

import java.awt.*;
import java.awt.event.*;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dialogs of two clients of the stand-in server, driven by calls and dispatched events.
 */
class FileTransferUITest
{
    /**
     * A client whose received files are saved to dir/<name>.
     */
    static class User extends STBaseTest.Client
    {
        FileTransferUIComp ui;

        User(CommunityServer server, String name, File dir) throws Exception
        {
            // Only the UI component is kept in a field; the other three are constructed against
            // the session and not referenced here.
            new ResourceLoaderComp(session);
            new FileTransferComp(session);
            new AwarenessComp(session);
            ui = new FileTransferUIComp(session);
            // Receive dialogs propose this folder, so bob is offered dir/bob/a.bin, which the
            // sending test checks.
            session.setSessionProperty("defaultSaveDir", new File(dir, name).getPath());
            login(server.getPort(), name, name + "pw");
            await("loggedIn");
            // the server's limit of 100 (000 bytes) from the attributes file
            waitFor(() -> Integer.valueOf(100).equals(session.getSessionProperty("fileTransferMaxFileSize")));
        }

        /** Offers are left to the file transfer service. */
        public void channelReceived(ChannelEvent e)
        {
        }
    }

    /**
     * JUnit supplies a fresh directory per test, holding the attributes file, the file to send and
     * the save folders.
     */
    @TempDir
    File dir;
    CommunityServer server;
    User alice;
    User bob;
    File file;
    /**
     * 50000 bytes sits under the 100000-byte limit, while the 200000-byte file in sending exceeds
     * it.
     */
    byte bytes[] = new byte[50000];

    @BeforeEach
    void start() throws Exception
    {
        File attributes = new File(dir, "attributes.txt");
        // A single attributes line whose last value, 100, is the limit each User waits to see as
        // fileTransferMaxFileSize.
        Files.writeString(attributes.toPath(), "server 9009 100\n");
        server = new CommunityServer(0, "stubs/users.txt");
        // Services are added before start, so both logins find them.
        CommunityServer.addServices(server, attributes.getPath());
        server.start();
        alice = new User(server, "alice", dir);
        bob = new User(server, "bob", dir);
        new Random(1).nextBytes(bytes);
        file = new File(dir, "a.bin");
        Files.write(file.toPath(), bytes);
    }

    @AfterEach
    void stop() throws Exception
    {
        // Every window is disposed, not only the dialogs, so none is left over for the next test.
        for (Window w : Window.getWindows())
            w.dispose();
        server.stop();
    }

    /** Windows already handed out: a receive window closed at once may show again as its constructor ends. */
    static Vector<Window> handed = new Vector<>();

    /** The newest shown window of the type and title, not handed out before. */
    static <T extends Window> T shown(Class<T> type, String title) throws Exception
    {
        // A one-element array gives the lambda a holder it may assign into.
        Window found[] = new Window[1];
        waitFor(() -> {
            // The scan continues after a hit, so the last match in getWindows order wins. Because
            // of the casts, type must be a Frame or Dialog subclass.
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible() && !handed.contains(w) && title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))
                    found[0] = w;
            return found[0] != null;
        });
        // Recording the window makes a later call with the same type and title wait for a
        // different one, such as the second status dialog in sending.
        handed.add(found[0]);
        return type.cast(found[0]);
    }

    static void key(Component c, int modifiers, int code)
    {
        // Only KEY_PRESSED is sent; no KEY_TYPED or KEY_RELEASED follows it.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    static Button button(Container c, String label)
    {
        // Depth-first search: the first Button with the label, at this level or nested, is
        // returned, else null.
        for (Component child : c.getComponents())
        {
            if (child instanceof Button && ((Button)child).getLabel().equals(label))
                return (Button)child;
            // On a hit the nested search runs twice, once to test and once to return.
            if (child instanceof Container && button((Container)child, label) != null)
                return button((Container)child, label);
        }
        return null;
    }

    static void click(Container c, String label)
    {
        Button b = button(c, label);
        // The event is dispatched straight to the button, so its action listeners run without a
        // mouse. A label that is not found makes b null and throws NullPointerException.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    /** Alice's send dialog to Bob, with the path typed. */
    SendFileDialog sendDialog(String path) throws Exception
    {
        // The send dialog is titled with the recipient's display name.
        alice.ui.sendFile(new STUser(new STId("bob", "local"), "Bob Baker", ""));
        SendFileDialog send = shown(SendFileDialog.class, "Send File to Bob Baker");
        // The path is only typed here; callers decide when sendFile runs.
        send.filePathField.setText(path);
        return send;
    }

    @Test
    void sending() throws Exception
    {
        File big = new File(dir, "big.bin");
        Files.write(big.toPath(), new byte[200000]);
        SendFileDialog send = sendDialog("");
        // Each pair is a path and the title of the error it should raise: empty, relative,
        // missing, and over the size limit.
        String errors[][] = {{"", "No File"}, {"a.bin", "Incomplete Path"}, {dir + "/none.bin", "File Not Found"}, {big.getPath(), "File Too Large"}};
        for (String error[] : errors)
        {
            send.filePathField.setText(error[0]);
            send.sendFile();
            // After each error is dismissed, the send dialog must stay open for another try.
            shown(UbqDialog.class, error[1]).dispose();
            assertTrue(send.isShowing());
        }
        send.filePathField.setText(file.getPath());
        send.descriptionArea.setText("random bytes");
        send.sendFile();
        // A valid send disposes the send dialog.
        assertFalse(send.isDisplayable());
        // The folder of the sent file becomes the session's defaultSendDir.
        assertEquals(dir.getPath(), alice.session.getSessionProperty("defaultSendDir"));
        FileTransferStatusDialog status = shown(FileTransferStatusDialog.class, "Sending a File to Bob Baker");
        ReceiveFileDialog receive = shown(ReceiveFileDialog.class, "File from Alice Archer");
        File saved = new File(new File(dir, "bob"), "a.bin");
        // The proposed save path is the receiver's defaultSaveDir joined with the offered file
        // name.
        assertEquals(saved.getPath(), receive.saveAsField.getText());
        receive.accept();
        // The sender's status dialog changes its title when the transfer ends.
        waitFor(() -> status.getTitle().equals("File Transfer Completed"));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertNotNull(button(status, "Close"));

        // the sender cancels before Bob answers
        sendDialog(file.getPath()).sendFile();
        shown(FileTransferStatusDialog.class, "Sending a File to Bob Baker").cancel();
        shown(ReceiveFileDialog.class, "File Transfer Canceled");
    }

    @Test
    void receiving() throws Exception
    {
        sendDialog(file.getPath()).sendFile();
        FileTransferStatusDialog status = shown(FileTransferStatusDialog.class, "Sending a File to Bob Baker");
        // The decline from the receive dialog is reflected in the sender's status title.
        shown(ReceiveFileDialog.class, "File from Alice Archer").decline();
        waitFor(() -> status.getTitle().equals("File Transfer Declined"));

        // receiving off: the offer is declined with its reason, and no window opens
        bob.ui.setReceiveEnabled(false);
        // The listener callback writes this holder and waitFor polls it.
        int reason[] = new int[1];
        // The transfer is built on the service directly, so the test can watch the decline through
        // its own status dialog rather than the UI's.
        FileTransfer transfer = ((FileTransferService)alice.session.getCompApi(FileTransferComp.COMP_NAME))
            .createFileTransfer(bob.base.getLogin().getMyUserInstance(), new ByteArrayInputStream(bytes), "b.bin", "");
        // The override records the reason instead of updating the dialog; the instance is not
        // kept.
        new FileTransferStatusDialog(new Frame(), alice.session, transfer, true) {
            public void fileTransferDeclined(FileTransferEvent e)
            {
                reason[0] = e.getReason();
            }
        };
        transfer.start();
        // The test waits until the override has recorded the expected reason.
        waitFor(() -> reason[0] == 0x8000008A);
    }

    @Test
    void buttonsKeysAndClosing() throws Exception
    {
        SendFileDialog send = sendDialog(file.getPath());
        // Escape in the path field closes the dialog without sending.
        key(send.filePathField, 0, KeyEvent.VK_ESCAPE);
        assertFalse(send.isDisplayable());

        // Alt+S sends, closing Bob's window declines, Enter closes the ended status
        key(sendDialog(file.getPath()).descriptionArea, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_S);
        FileTransferStatusDialog status = shown(FileTransferStatusDialog.class, "Sending a File to Bob Baker");
        ReceiveFileDialog receive = shown(ReceiveFileDialog.class, "File from Alice Archer");
        // WINDOW_CLOSING is sent straight to the window, as the close button of the title bar
        // would send it.
        receive.dispatchEvent(new WindowEvent(receive, WindowEvent.WINDOW_CLOSING));
        waitFor(() -> status.getTitle().equals("File Transfer Declined"));
        // Enter goes to the Close button itself, not to the dialog.
        key(button(status, "Close"), 0, KeyEvent.VK_ENTER);
        assertFalse(status.isDisplayable());

        // the Accept button takes the file; Escape and the Close button close the ended statuses
        sendDialog(file.getPath()).sendFile();
        FileTransferStatusDialog aliceStatus = shown(FileTransferStatusDialog.class, "Sending a File to Bob Baker");
        // Clicking Accept saves to the proposed path without a direct call to accept.
        click(shown(ReceiveFileDialog.class, "File from Alice Archer"), "Accept");
        waitFor(() -> aliceStatus.getTitle().equals("File Transfer Completed"));
        key(aliceStatus, 0, KeyEvent.VK_ESCAPE);
        assertFalse(aliceStatus.isDisplayable());
        // The receiver also gets a status dialog, found by its ended title.
        FileTransferStatusDialog bobStatus = shown(FileTransferStatusDialog.class, "File Transfer Completed");
        click(bobStatus, "Close");
        assertFalse(bobStatus.isDisplayable());
    }
}
