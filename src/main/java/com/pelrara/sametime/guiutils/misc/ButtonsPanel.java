/*
 * Lays out one row of AWT buttons by hand. Each button gets the same width, which is the largest
 * of the buttons' preferred widths and six times the font size, with 10-pixel gaps between
 * buttons. The row is placed left, right or centred according to the alignment constant.
 * layoutButtons does the placing and runs from setBounds and, through ButtonsPanelResizeAdapter,
 * on each resize. The size queries reuse the same widths and gaps.
 */
package com.pelrara.sametime.guiutils.misc;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

public class ButtonsPanel extends Panel {

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		layoutButtons();
	}

	public Dimension getPreferredSize() {

		minButtonWidth = this.getFont().getSize() * 6;
		int maxWidth = minButtonWidth;

		Dimension size = new Dimension();
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				Dimension pref = this.buttons[i].getPreferredSize();
				maxWidth = (maxWidth >= pref.width) ? maxWidth : pref.width;
			}

			// Two pixels of border plus equal-width buttons and 10-pixel gaps: three buttons whose
			// widest preferred width is 80 give 2 + 240 + 20 = 262.
			size.width = 2 + maxWidth * this.buttons.length + 10
					* (this.buttons.length - 1);
			size.height = this.buttons[0].getPreferredSize().height;

			return size;
		} else
			return size;

	}

	public Dimension getMinimumSize() {

		minButtonWidth = this.getFont().getSize() * 6;

		Dimension size = new Dimension();
		if (this.buttons != null) {
			// Same formula as the preferred width but using only the font-based minimum, so a
			// 12-point font and two buttons give 2 + 144 + 10 = 156.
			size.width = 2 + minButtonWidth * this.buttons.length + 10
					* (this.buttons.length - 1);
			size.height = this.buttons[0].getPreferredSize().height;
		}

		return size;
	}

	/**
	 * Returns the first button whose label equals the given one, or null when nothing matches or
	 * no buttons have been set yet.
	 */
	public Button getButton(String label) {
		if (this.buttons == null)
			return null;

		Button b = null;
		for (int i = 0; i < this.buttons.length; i++)
			if ((this.buttons[i].getLabel()).equals(label)) {
				b = this.buttons[i];
				break;
			}

		return b;
	}

	public void setButtons(String labels[], ActionListener al, short align) {

		this.alignment = align;
		this.actionListener = al;
		Button buttons[] = new Button[labels.length];

		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new Button(labels[i]);
			this.add(buttons[i]);
			buttons[i].addActionListener(al);
		}

		this.buttons = buttons;
	}

	public void setFont(Font f) {
		super.setFont(f);
		minButtonWidth = getFont().getSize() * 6;
	}

	private void layoutButtons() {

		if (buttons == null)
			return;

		// compute biggest button width
		minButtonWidth = this.getFont().getSize() * 6;
		int width = minButtonWidth;
		for (int i = 0; i < this.buttons.length; i++) {
			width = Math.max(width, buttons[i].getPreferredSize().width);
		}

		// compute the x coordinate of the first button
		int step = this.buttons.length * width;
		int x = 0, y;
		Dimension size = getSize();
		switch (this.alignment) {

		case LEFT:
			x = 1;
			break;
		case RIGHT:
			// The right edge keeps one pixel free: a 300-wide panel with three 80-wide buttons
			// starts the row at 300 - (240 + 20 + 1) = 39.
			x = size.width - (step + 10 * (buttons.length - 1) + 1);
			break;
		case CENTER:
			x = (size.width - (step + 10 * (this.buttons.length - 1))) / 2;
			break;
		}

		// Height follows the first button's preferred height, clipped to the panel but never below
		// 21, and the row is then centred vertically.
		int h = Math.max(21, Math.min(size.height, buttons[0]
				.getPreferredSize().height));
		y = (size.height - h) / 2;

		for (int i = 0; i < this.buttons.length; i++) {
			int bw = this.buttons[i].getPreferredSize().width;
			this.buttons[i].setBounds(x, y, width, h);
			x += 10 + width;
		}
	}

	public ButtonsPanel(String labels[], ActionListener al, short align) {
		this();
		setButtons(labels, al, align);
	}

	public ButtonsPanel(String[] labels, ActionListener listener) {

		this(labels, listener, ButtonsPanel.CENTER);
	}

	public ButtonsPanel() {
		super();

		minButtonWidth = 50;
		alignment = RIGHT;
		this.addComponentListener(new ButtonsPanelResizeAdapter(this));
		// With a null layout, only layoutButtons positions the buttons.
		this.setLayout(null);
		this.setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
	}

	void handleComponentResized(ComponentEvent e) {
		layoutButtons();
		repaint();
	}

	public void removeAll() {
		super.removeAll();
		for (int i = 0; this.buttons != null && i < this.buttons.length; i++) {
			this.buttons[i].removeActionListener(actionListener);
		}
	}

	private int minButtonWidth;

	private Button buttons[];

	private ActionListener actionListener;

	public static final short RIGHT = 2;

	public static final short CENTER = 1;

	public static final short LEFT = 0;

	private short alignment;
}
