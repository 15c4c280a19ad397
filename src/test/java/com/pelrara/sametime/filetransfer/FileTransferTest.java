/*
 * Tests file transfer between two clients logged in to a local CommunityServer, which each test
 * starts with port 0 and reaches through getPort. Each User subscribes to its FileTransferComp
 * before login, so an incoming offer arrives through FileTransferInitiated, which stores it in
 * offered and subscribes the receiver to it. The sender subscribes to its own transfer in send.
 * Every listener callback appends a string to the shared events vector, and the tests call await
 * with the expected string, so they follow event order rather than timing.
 */
package com.pelrara.sametime.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.STBaseTest;
import com.pelrara.standin.CommunityServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileTransferTest
{
    /** A client that sends and takes files; its listeners record the events as strings. */
    static class User extends STBaseTest.Client implements FileTransferServiceListener, FileTransferListener
    {
        FileTransferComp files;
        FileTransfer offered;

        User(CommunityServer server, String name) throws Exception
        {
            files = new FileTransferComp(session);
            files.addFileTransferServiceListener(this);
            // The password is derived as name + "pw", so the login for alice uses alicepw.
            login(server.getPort(), name, name + "pw");
            await("loggedIn");
        }

        /** Leaves the offers to the file transfer service. */
        public void channelReceived(ChannelEvent e)
        {
        }

        FileTransfer send(User to, java.io.InputStream in)
        {
            // The recipient is addressed by the user instance its own login reports. The name and
            // description are fixed, so every offer reads "a.bin, some bytes".
            FileTransfer transfer = files.createFileTransfer(to.base.getLogin().getMyUserInstance(), in, "a.bin", "some bytes");
            // The sender subscribes before start, so events raised once the transfer starts reach
            // it.
            transfer.addFileTransferListener(this);
            transfer.start();
            return transfer;
        }

        public void FileTransferInitiated(FileTransferEvent e)
        {
            // Only the latest offer is kept; the cancel test compares this field to tell a second
            // offer from the first.
            offered = e.getFileTransfer();
            offered.addFileTransferListener(this);
            events.addElement("offer " + offered.getFileName() + ", " + offered.getFileDesc() + ", "
                + offered.getFileSize() + " from " + offered.getPartner().getName());
        }

        public void fileTransferDeclined(FileTransferEvent e)
        {
            // Reasons are written as lowercase hex without a prefix, so 0x8000008A is recorded as
            // "declined 8000008a".
            events.addElement("declined " + Integer.toHexString(e.getReason()));
        }

        public void fileTransferProgress(FileTransferEvent e)
        {
            // The tests look for the count reaching the file size, for example "progress 300000".
            events.addElement("progress " + e.getBytesTransferred());
        }

        public void fileTransferCompleted(FileTransferEvent e)
        {
            events.addElement("completed");
        }

        public void fileTransferCanceled(FileTransferEvent e)
        {
            events.addElement("canceled " + Integer.toHexString(e.getReason()));
        }
    }

    CommunityServer server;
    User alice;
    User bob;

    @BeforeEach
    void start() throws Exception
    {
        server = new CommunityServer(0, "stubs/users.txt");
        server.start();
        alice = new User(server, "alice");
        bob = new User(server, "bob");
    }

    @AfterEach
    void stop() throws Exception
    {
        server.stop();
    }

    @Test
    void fileIsSentAndTaken() throws Exception
    {
        // Seed 1 gives the same 300000 bytes on every run.
        byte file[] = new byte[300000];
        new Random(1).nextBytes(file);
        alice.send(bob, new ByteArrayInputStream(file));
        bob.await("offer a.bin, some bytes, 300000 from Alice Archer");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The received bytes land in out, which is compared with the source array once both sides
        // report completed.
        bob.offered.accept(out);
        bob.await("completed");
        alice.await("completed");
        assertArrayEquals(file, out.toByteArray());
        // Each side must report a progress equal to the full size.
        assertTrue(alice.events.contains("progress 300000") && bob.events.contains("progress 300000"));
    }

    @Test
    void declineReachesTheSender() throws Exception
    {
        alice.send(bob, new ByteArrayInputStream(new byte[10]));
        STBaseTest.waitFor(() -> bob.offered != null);
        // The reason given here must reach the sender unchanged.
        bob.offered.decline(0x8000008A);
        alice.await("declined 8000008a");
    }

    @Test
    void cancelByEitherSide() throws Exception
    {
        // the recipient cancels while the file is coming
        PipedOutputStream pipe = new PipedOutputStream();
        // A piped stream lets the test feed the file in steps, and it never reaches end of data,
        // so the transfer is still running when the recipient cancels.
        alice.send(bob, new PipedInputStream(pipe));
        STBaseTest.waitFor(() -> bob.offered != null);
        bob.offered.accept(new ByteArrayOutputStream());
        pipe.write(new byte[10]);
        pipe.flush();
        // Both sides see the first 10 bytes before the cancel, which shows the transfer was under
        // way.
        alice.await("progress 10");
        bob.await("progress 10");
        bob.offered.cancel();
        bob.await("canceled 8000a002");
        alice.await("canceled 8000a002");

        // the sender cancels an offer not yet taken
        bob.events.clear();
        FileTransfer first = bob.offered;
        FileTransfer transfer = alice.send(bob, new ByteArrayInputStream(new byte[10]));
        STBaseTest.waitFor(() -> bob.offered != first);
        // The offer was never accepted; the recipient still hears the cancel because
        // FileTransferInitiated subscribed him to it.
        transfer.cancel();
        bob.await("canceled 8000a002");
        // Neither cancel logs either user out.
        assertTrue(alice.base.isLoggedIn() && bob.base.isLoggedIn());
    }
}
