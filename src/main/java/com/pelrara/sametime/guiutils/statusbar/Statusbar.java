/*
 * Paints a one-line status display: a sunken border, the current status text at the left and an
 * optional image at the right. A null or empty status falls back to the default text given at
 * construction. Both setters repaint at once, and the preferred size follows the current status
 * text.
 */
package com.pelrara.sametime.guiutils.statusbar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * A sunken bar with a status text on the left and the encryption icon on the right. An empty
 * status shows the default text.
 */
public class Statusbar extends Panel {

	public Statusbar(String defaultText, Font font, int height, Image encImage) {
		this.defaultText = defaultText;
		this.height = height;
		this.encImage = encImage;
		status = defaultText;
		setFont(font);
	}

	public void setStatus(String text) {
		// Null and the empty string both restore the default text, so status itself is never
		// replaced by null or empty input.
		status = (text == null || text.length() == 0) ? defaultText : text;
		repaint();
	}

	public void setEncImage(Image image) {
		encImage = image;
		repaint();
	}

	public Dimension getPreferredSize() {
		// Text width plus height plus 8 pixels; for example, a 100-pixel status in a 20-pixel bar
		// asks for 128 by 20.
		return new Dimension(getFontMetrics(getFont()).stringWidth(status) + height + 8, height);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		g.setColor(getBackground());
		g.draw3DRect(0, 0, size.width - 1, size.height - 1, false);
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		// Centres the baseline vertically: with height 20, ascent 12 and descent 3 it lands at y
		// 14.
		g.drawString(status, 4, (size.height + fm.getAscent() - fm.getDescent()) / 2);
		// The image is placed 3 pixels from the right edge and centred in height; without one,
		// only the text is drawn.
		if (encImage != null)
			g.drawImage(encImage, size.width - encImage.getWidth(this) - 3,
					(size.height - encImage.getHeight(this)) / 2, this);
	}

	private String defaultText;

	private String status;

	private int height;

	private Image encImage;
}
