/*
 * Shows a message dialog with lines of text, an optional image on the left, a row of labelled
 * buttons and an optional checkbox, then reports how it was closed. resetDialog replaces the
 * content panel's parts in a fixed order. A button press or the window close box stores an index
 * in pressedButton and then hides the dialog. Hiding goes through setVisible(false), which
 * notifies every registered UbqDialogListener with that index (-1 when no button was chosen) and
 * the checkbox state.
 */
package com.pelrara.sametime.guiutils.misc;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class UbqDialog extends Dialog implements ActionListener, WindowListener {
   public int getPressedButton() {
      return pressedButton;
   }

   private void showText(String lines[]) {
      if (textPanel != null)
         contentPanel.remove(textPanel);
      textPanel = new TextPanel(lines);
      contentPanel.add("Center", textPanel);
   }

   public void windowIconified(WindowEvent e) {
   }

   public void removeListener(UbqDialogListener listener) {
      listeners.removeElement(listener);
   }

   public void setImage(Image image) {
      if (imagePanel != null)
         contentPanel.remove(imagePanel);
      if (image != null) {
         imagePanel = new ImagePanel(image, 1, 1);
         contentPanel.add("West", imagePanel);
      }
   }

   public Dimension getPreferredSize() {
      Dimension dimension = super.getPreferredSize();
      // Widens the dialog so the title fits with some margin: a title 100 pixels wide forces a
      // width of at least 140.
      int titleWidth = (int) (1.4D * getFontMetrics(getFont())
            .stringWidth(getTitle()));
      if (titleWidth > dimension.width)
         dimension.setSize(titleWidth, dimension.height);
      return dimension;
   }

   private void setButtons(String labels[]) {
      if (buttonsPanel != null)
         contentPanel.remove(buttonsPanel);
      buttonsPanel = new ButtonsPanel(labels, this);
      contentPanel.add("South", buttonsPanel);
      buttonNames = labels;
      // A new button set means no button has been chosen yet.
      pressedButton = -1;
   }

   private String[] tokenize(String text) {
      int i = 0;
      // StringTokenizer drops the separators and yields no empty tokens, so "a~~b" gives two
      // lines, a and b.
      StringTokenizer tokenizer = new StringTokenizer(text, tokenSeparator);
      String tokens[] = new String[tokenizer.countTokens()];
      for (; tokenizer.hasMoreTokens(); tokens[i++] = tokenizer
            .nextToken())
         ;
      return tokens;
   }

   private void fireDialogClosed() {
      // Values are read once, so every listener receives the same button index and checkbox state.
      int button = pressedButton;
      boolean checkBoxState = checkBox.getState();
      UbqDialogListener listener;
      for (Enumeration enumeration = listeners.elements(); enumeration
            .hasMoreElements(); listener.ubqDialogClosed(this, button, checkBoxState))
         listener = (UbqDialogListener) enumeration.nextElement();

   }

   public void actionPerformed(ActionEvent e) {
      // Matches the event's action command against the labels passed to setButtons. A Button's
      // command defaults to its label, and an unmatched command leaves pressedButton unchanged.
      for (int i = 0; i < buttonNames.length; i++) {
         if (!e.getActionCommand().equals(buttonNames[i]))
            continue;
         pressedButton = i;
         break;
      }

      setVisible(false);
   }

   public void windowActivated(WindowEvent e) {
   }

   public void windowDeiconified(WindowEvent e) {
   }

   public void windowClosed(WindowEvent e) {
   }

   public void windowOpened(WindowEvent e) {
      pressedButton = -1;
   }

   public boolean getCheckBoxState() {
      return checkBox.getState();
   }

   public void setVisible(boolean visible) {
      if (visible) {
         // pack comes first so that getBounds below returns the packed size used to centre the
         // dialog on the screen.
         pack();
         Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
         Rectangle rectangle = getBounds();
         setLocation(dimension.width / 2 - rectangle.width / 2, dimension.height
               / 2 - rectangle.height / 2);
      }
      super.setVisible(visible);
      // Every hide, whether from a button press or the close box, ends in the listener
      // notification.
      if (visible)
         super.toFront();
      else
         fireDialogClosed();
   }

   public void windowClosing(WindowEvent e) {
      // Closing by the window frame counts as no button chosen.
      pressedButton = -1;
      setVisible(false);
   }

   public UbqDialog(Frame frame, String title, String lines[], String buttons[]) {
      this(frame, title, lines, buttons, false, "");
   }

   public UbqDialog(Frame frame, String title, String lines[], String buttons[],
         boolean showCheckBox, String checkBoxLabel) {
      this(frame);
      resetDialog(title, lines, buttons, showCheckBox, checkBoxLabel);
   }

   public void windowDeactivated(WindowEvent e) {
   }

   public UbqDialog(Frame frame) {
      super(frame);
      checkBox = new Checkbox("", false);
      listeners = new Vector();
      tokenSeparator = "~";
      pressedButton = -1;
      setResizable(false);
      setLayout(new BorderLayout());
      addWindowListener(this);
      setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
      // contentPanel already exists here because field initializers run before the constructor
      // body. It holds the text, image and buttons, with the checkbox placed below it.
      add("Center", contentPanel);
      add("South", checkBox);
   }

   private String buttonNames[];

   private int pressedButton;

   private String tokenSeparator;

   private Vector listeners;

   private Checkbox checkBox;

   private void configureCheckBox(boolean visible, String label) {
      checkBox.setLabel(label);
      checkBox.setState(false);
      checkBox.setVisible(visible);
   }

   public Insets getInsets() {
      Insets insets = super.getInsets();
      // Adds five extra pixels on every side around the dialog's contents.
      return new Insets(insets.top + 5, insets.left + 5, insets.bottom + 5,
            insets.right + 5);
   }

   public void resetDialog(String title, String lines[], String buttons[], boolean showCheckBox,
         String checkBoxLabel) {
      // Clears any previous image; the text, buttons and checkbox are then replaced, and the
      // checkbox starts unchecked.
      setImage(null);
      setTitle(title);
      showText(lines);
      setButtons(buttons);
      configureCheckBox(showCheckBox, checkBoxLabel);
   }

   public void resetDialog(String title, String text, String buttons[], boolean showCheckBox,
         String checkBoxLabel) {
      setImage(null);
      setTitle(title);
      showText(tokenize(text));
      setButtons(buttons);
      configureCheckBox(showCheckBox, checkBoxLabel);
   }

   public void addListener(UbqDialogListener listener) {
      listeners.addElement(listener);
   }

   private ButtonsPanel buttonsPanel;

   private Panel imagePanel;

   private TextPanel textPanel;

   private Panel contentPanel = new Panel(new BorderLayout());

}
