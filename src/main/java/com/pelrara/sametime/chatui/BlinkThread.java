/*
 * Blinks a frame's title with a message every 500 ms while blinking, and puts the saved title back
 * when blinking stops. startBlinking, stopBlinking and terminateThread lock the thread object,
 * which run waits on, and they wake it through notify. As a daemon, the thread does not keep the
 * program running.
 */
package com.pelrara.sametime.chatui;

/**
 * Alternates the frame's title with a message while blinking; started by its constructor.
 */
class BlinkThread extends Thread {

    BlinkThread(ChatFrame frame, String message) {
        this.frame = frame;
        this.message = message;
        setDaemon(true);
        start();
    }

    synchronized void startBlinking() {
        // Without this check a second start would save the message, not the real title, for
        // stopBlinking to restore.
        if (!blinking) {
            title = frame.getTitle();
            blinking = true;
            notify();
        }
    }

    synchronized void stopBlinking() {
        if (blinking) {
            blinking = false;
            frame.setTitle(title);
        }
    }

    synchronized void terminateThread() {
        stopBlinking();
        terminated = true;
        notify();
    }

    public synchronized void run() {
        try {
            while (!terminated) {
                // wait(0) sleeps until notify; while blinking it wakes every 500 ms. Either way
                // the lock is released, so the other methods can run.
                wait(blinking ? 500 : 0);
                if (blinking)
                    frame.setTitle(message.equals(frame.getTitle()) ? title : message);
            }
        }
        catch (InterruptedException e) {
        }
    }

    private final ChatFrame frame;
    private final String message;
    private String title;
    private boolean blinking;
    private boolean terminated;
}
