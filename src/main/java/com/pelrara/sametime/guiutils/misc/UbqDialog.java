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

/**
 * Modal-style message box: text, optional image, a button row and an optional checkbox; listeners
 * hear which button closed it.
 */
public class UbqDialog extends Dialog implements ActionListener, WindowListener {
   public int getPressedButton() {
      return pressedButton;
   }

   private void showText(String s[]) {
      if (textPanel != null)
         contentPanel.remove(textPanel);
      textPanel = new TextPanel(s);
      contentPanel.add("Center", textPanel);
   }

   public void windowIconified(WindowEvent windowevent) {
   }

   public void removeListener(UbqDialogListener ubqdialoglistener) {
      listeners.removeElement(ubqdialoglistener);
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
      int i = (int) (1.4D * (double) getFontMetrics(getFont())
            .stringWidth(getTitle()));
      if (i > dimension.width)
         dimension.setSize(i, dimension.height);
      return dimension;
   }

   private void setButtons(String as[]) {
      if (buttonsPanel != null)
         contentPanel.remove(buttonsPanel);
      buttonsPanel = new ButtonsPanel(as, this);
      contentPanel.add("South", buttonsPanel);
      buttonNames = as;
      // -1 means no button was pressed, which is also what closing the window reports.
      pressedButton = -1;
   }

   private String[] tokenize(String s) {
      int i = 0;
      StringTokenizer stringtokenizer = new StringTokenizer(s, tokenSeparator);
      String as[] = new String[stringtokenizer.countTokens()];
      // Splits on '~'; empty pieces are dropped because StringTokenizer skips adjacent separators.
      for (; stringtokenizer.hasMoreTokens(); as[i++] = stringtokenizer
            .nextToken())
         ;
      return as;
   }

   private void fireDialogClosed() {
      int i = pressedButton;
      boolean flag = checkBox.getState();
      UbqDialogListener ubqdialoglistener;
      // Each listener gets the index of the pressed button and the checkbox state at the time of
      // hiding.
      for (Enumeration enumeration = listeners.elements(); enumeration
            .hasMoreElements(); ubqdialoglistener.ubqDialogClosed(this, i, flag))
         ubqdialoglistener = (UbqDialogListener) enumeration.nextElement();

   }

   public void actionPerformed(ActionEvent actionevent) {
      // Buttons are matched by their action command, which is their label, so two equal labels
      // always resolve to the first.
      for (int i = 0; i < buttonNames.length; i++) {
         if (!actionevent.getActionCommand().equals(buttonNames[i]))
            continue;
         pressedButton = i;
         break;
      }

      // Hiding the dialog is what notifies the listeners.
      setVisible(false);
   }

   public void windowActivated(WindowEvent windowevent) {
   }

   public void windowDeiconified(WindowEvent windowevent) {
   }

   public void windowClosed(WindowEvent windowevent) {
   }

   public void windowOpened(WindowEvent windowevent) {
      pressedButton = -1;
   }

   public boolean getCheckBoxState() {
      return checkBox.getState();
   }

   public void setVisible(boolean flag) {
      if (flag) {
         // Packs and centres on the screen every time it is shown, so text or buttons changed
         // meanwhile are taken into account.
         pack();
         Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
         Rectangle rectangle = getBounds();
         setLocation(dimension.width / 2 - rectangle.width / 2, dimension.height
               / 2 - rectangle.height / 2);
      }
      super.setVisible(flag);
      if (flag)
         super.toFront();
      else
         fireDialogClosed();
   }

   public void windowClosing(WindowEvent windowevent) {
      // Closing by the window frame reports -1, not the last button.
      pressedButton = -1;
      setVisible(false);
   }

   public UbqDialog(Frame frame, String s, String as[], String as1[]) {
      this(frame, s, as, as1, false, "");
   }

   public UbqDialog(Frame frame, String s, String as[], String as1[],
         boolean flag, String s1) {
      this(frame);
      resetDialog(s, as, as1, flag, s1);
   }

   public void windowDeactivated(WindowEvent windowevent) {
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
      add("Center", contentPanel);
      add("South", checkBox);
   }

   private String buttonNames[];

   private int pressedButton;

   private String tokenSeparator;

   private Vector listeners;

   private Checkbox checkBox;

   private void configureCheckBox(boolean flag, String s) {
      checkBox.setLabel(s);
      checkBox.setState(false);
      checkBox.setVisible(flag);
   }

   public Insets getInsets() {
      Insets insets = super.getInsets();
      // Adds a 5-pixel border on every side, inside the frame insets.
      return new Insets(insets.top + 5, insets.left + 5, insets.bottom + 5,
            insets.right + 5);
   }

   public void resetDialog(String s, String as[], String as1[], boolean flag,
         String s1) {
      setImage(null);
      setTitle(s);
      showText(as);
      setButtons(as1);
      configureCheckBox(flag, s1);
   }

   public void resetDialog(String s, String s1, String as[], boolean flag,
         String s2) {
      setImage(null);
      setTitle(s);
      showText(tokenize(s1));
      setButtons(as);
      configureCheckBox(flag, s2);
   }

   public void addListener(UbqDialogListener ubqdialoglistener) {
      listeners.addElement(ubqdialoglistener);
   }

   private ButtonsPanel buttonsPanel;

   private Panel imagePanel;

   private TextPanel textPanel;

   /**
    * Initialised in its declaration so it exists before the constructor adds it.
    */
   private Panel contentPanel = new Panel(new BorderLayout());

}
