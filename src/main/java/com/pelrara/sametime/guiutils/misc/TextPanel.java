/*
 * Lays out and paints a fixed array of strings as a block. The preferred size and the painting use
 * the same line pitch of font height plus vgap, and the same left offset of hgap. The gap setters
 * take effect only at the next layout or paint.
 */
package com.pelrara.sametime.guiutils.misc;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Shows lines of text, one under the other: hgap pixels left and right, vgap between lines.
 */
public class TextPanel extends Panel {

	public TextPanel(String lines[]) {
		this.lines = lines;
	}

	public void setVGap(int vgap) {
		this.vgap = vgap;
	}

	public void setHGap(int hgap) {
		this.hgap = hgap;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));
		// Every line, the last one included, takes font height plus vgap. For example, 3 lines
		// with height 15 and the default vgap 2 give 51 pixels, and the widest line plus 20 pixels
		// of hgap gives the width; an empty array gives 20 by 0.
		return new Dimension(width + 2 * hgap, lines.length * (fm.getHeight() + vgap));
	}

	public void paint(Graphics g) {
		// Line i's baseline is i times the pitch plus the ascent, so the first line's top sits at
		// y 0.
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], hgap, i * (fm.getHeight() + vgap) + fm.getAscent());
	}

	private String lines[];

	private int hgap = 10;

	private int vgap = 2;
}
