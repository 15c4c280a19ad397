package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.util.Debug;

import java.awt.EventQueue;

/**
 * Passes the events of every chat to the frame.
 */
class ChatModelHandler implements ChatModelListener {

    ChatModelHandler(ChatFrame frame) {
        this.frame = frame;
    }

    public void chatMessage(final ChatMessage message) {
        onEventThread(new Runnable() {
            public void run() {
                frame.onChatMessage(message);
            }
        });
    }

    /**
     * The first message shows the frame: on the AWT event thread, which lays frames out too,
     * waited for so that the frame's other events still come after it. So does any other change
     * to a shown frame's layout.
     */
    static void onEventThread(Runnable show) {
        if (EventQueue.isDispatchThread())
            show.run();
        else {
            try {
                EventQueue.invokeAndWait(show);
            }
            catch (Exception e) {
                Debug.println("ChatModelHandler: " + e);
            }
        }
    }

    public void chatEnabled(boolean enabled) {
        frame.setSendEnabled(enabled);
        frame.setEncryptedIcon(frame.getChatModel().isEncrypted());
    }

    public void chatClosed() {
        frame.setVisible(false);
    }

    final ChatFrame frame;
}
