/*
 * Shows one chat as a read-only text area of lines, a send field below it and, in a conference, a
 * user list on the east. The panel registers with its ChatModel as chat, Im and conference
 * listener, appends each message the model reports, and keeps the user list in step with users
 * entering and leaving. Edits to the field or the chat text produce a ChatEditEvent for the edit
 * listeners. Typing into an empty field tells the model once that this user is typing.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;

import java.awt.BorderLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

/**
 * The chat text, each line with its sender, the field to type in and, in a conference, the list
 * of the others in it. Enter in the field sends its text.
 */
public class ChatPanel extends Panel
    implements ChatModelListener, ImModelListener, ConfModelListener, ActionListener, TextListener {

    /**
     * Unlike the three-argument constructor, this one places the user list on the east side at
     * once instead of waiting for switchedToConference.
     */
    public ChatPanel(ChatModel model) {
        this(model, false, null);
        add("East", userList);
    }

    public ChatPanel(ChatModel model, boolean initiating, String userName) {
        super(new BorderLayout(0, 4));
        this.model = model;
        chatArea.setEditable(false);
        add("Center", chatArea);
        add("South", sendField);
        sendField.addActionListener(this);
        sendField.addTextListener(this);
        // The model's add methods replace their listener vectors with copies, so registering here
        // never disturbs a notification loop already running.
        model.addChatModelListener(this);
        model.addImModelListener(this);
        model.addConfModelListener(this);
    }

    public ChatSendField getChatSendField() {
        return sendField;
    }

    public void requestFocus() {
        sendField.requestFocus();
    }

    /**
     * Sends the text of the field, if any, and empties it.
     */
    public void sendAllText() {
        String text = sendField.getText();
        // An empty field sends nothing; the field is emptied before the model is told to send the
        // line.
        if (text.length() > 0) {
            sendField.setText("");
            model.sendText(text);
        }
    }

    /**
     * The users selected in the list of a conference; the partner of a two-party chat.
     */
    public synchronized STUser[] getSelectedUsers() {
        if (!model.isInConfMode())
            return new STUser[] {model.getPartner()};
        // The list indexes match listedUsers because userEntered and userLeft add and remove at
        // the same position in both, under this panel's lock.
        int selected[] = userList.getSelectedIndexes();
        STUser users[] = new STUser[selected.length];
        for (int i = 0; i < selected.length; i++)
            users[i] = (STUser)listedUsers.elementAt(selected[i]);
        return users;
    }

    /**
     * The selected users, without the external ones if asked; the flag tells whether there were any.
     */
    public STUser[] getSelectedUsers(boolean removeNonStUsers, STBoolean foundNonStUsers) {
        // The flag is only ever set to true here, so the caller must pass it in as false. Example:
        // selected a and an external user x, with removal asked: returns just a, and the flag is
        // true.
        Vector kept = new Vector();
        STUser selected[] = getSelectedUsers();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i].isExternalUser())
                foundNonStUsers.setValue(true);
            if (!removeNonStUsers || !selected[i].isExternalUser())
                kept.addElement(selected[i]);
        }
        STUser users[] = new STUser[kept.size()];
        kept.copyInto(users);
        return users;
    }

    /**
     * No modifier changes the text sent.
     */
    public void setTextModifier(Object textModifier) {
    }

    public void addChatAreaListener(ChatAreaListener listener) {
        chatAreaListeners.addElement(listener);
    }

    public void removeChatAreaListener(ChatAreaListener listener) {
        chatAreaListeners.removeElement(listener);
    }

    public synchronized void addChatEditListener(ChatEditListener listener) {
        Vector updated = (Vector)editListeners.clone();
        updated.addElement(listener);
        editListeners = updated;
    }

    /**
     * Cut and paste work on the send field; copy takes the field's selection, else the chat's.
     */
    public void cut() {
        copy();
        String text = sendField.getText();
        // After copy has put the selection on the clipboard, the field keeps only the text before
        // the selection start and after the selection end.
        sendField.setText(text.substring(0, sendField.getSelectionStart()) + text.substring(sendField.getSelectionEnd()));
    }

    public void copy() {
        String text = sendField.getSelectedText();
        // When the field has no selection, the chat area's selection is copied instead.
        if (text.length() == 0)
            text = chatArea.getSelectedText();
        clipboard().setContents(new StringSelection(text), null);
    }

    public void paste() {
        try {
            String pasted = (String)clipboard().getData(DataFlavor.stringFlavor);
            String text = sendField.getText();
            int caret = sendField.getCaretPosition();
            // The clipboard text goes in at the caret. If the clipboard cannot be read as a
            // string, the exception is logged and the field is left as it was.
            sendField.setText(text.substring(0, caret) + pasted + text.substring(caret));
        }
        catch (Exception e) {
            Debug.println("ChatPanel: nothing to paste " + e);
        }
    }

    public void clearAll() {
        chatArea.setText("");
        // With the chat text now empty, the new event disables copy when the field is empty too,
        // and disables clear all.
        fireEditChanged();
    }

    public void chatMessage(ChatMessage message) {
        // Each line is the sender's display name, a colon and the text. The edit event that
        // follows enables copy and clear all now that the chat has text.
        chatArea.append(message.getSender().getDisplayName() + ": " + message.getText() + "\n");
        fireEditChanged();
    }

    public void chatEnabled(boolean enabled) {
    }

    public void chatClosed() {
    }

    public void partnerResponding(STUser partner) {
    }

    public void partnerLeft(STUser partner) {
    }

    public void switchedToConference() {
        // The list joins the east region of the BorderLayout; validate lays the panel out again so
        // that the list appears.
        add("East", userList);
        validate();
    }

    public synchronized void userEntered(STUser user) {
        listedUsers.addElement(user);
        userList.add(user.getDisplayName());
    }

    public synchronized void userLeft(STUser user) {
        // The user is found by equals; a user who was never listed is ignored.
        int index = listedUsers.indexOf(user);
        if (index >= 0) {
            listedUsers.removeElementAt(index);
            userList.remove(index);
        }
    }

    public void invitationDeclined(STUser user, int reason) {
    }

    public void actionPerformed(ActionEvent event) {
        sendAllText();
    }

    /**
     * The partner hears that this user is typing when the field stops being empty.
     */
    public void textValueChanged(TextEvent event) {
        // The model is told only when the field goes from empty to non-empty. For example, typing
        // "h" then "i" sends one notice; emptying the field and typing again sends another.
        boolean typing = sendField.getText().length() > 0;
        if (typing && !this.typing)
            model.userTyping();
        this.typing = typing;
        fireEditChanged();
    }

    private Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    private void fireEditChanged() {
        boolean fieldText = sendField.getText().length() > 0;
        boolean chatText = chatArea.getText().length() > 0;
        // Cut needs text in the field, copy needs text in the field or the chat, paste is always
        // offered, and clear all needs chat text.
        ChatEditEvent event = new ChatEditEvent(fieldText, fieldText || chatText, true, chatText);
        // addChatEditListener swaps in a new vector instead of changing this one, so this loop
        // runs over a stable snapshot.
        Vector current = editListeners;
        for (int i = 0; i < current.size(); i++)
            ((ChatEditListener)current.elementAt(i)).chatEditChanged(event);
    }

    private ChatModel model;
    private TextArea chatArea = new TextArea("", 10, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    private ChatSendField sendField = new ChatSendField();
    /**
     * Ten visible rows; true allows several users to be selected at once.
     */
    private List userList = new List(10, true);
    private Vector listedUsers = new Vector();
    private Vector editListeners = new Vector();
    private Vector chatAreaListeners = new Vector();
    /**
     * Whether the field had text at the last text change; it is what lets the typing notice go out
     * only once per empty-to-filled change.
     */
    private boolean typing;
}
