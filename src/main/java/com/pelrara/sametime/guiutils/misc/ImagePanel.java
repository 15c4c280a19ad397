package com.pelrara.sametime.guiutils.misc;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

/**
 * Shows one image, as big as the image; the alignments are 0 left or top, 1 center, 2 right or
 * bottom.
 */
public class ImagePanel extends Panel {

	public ImagePanel(Image image, int horizontalAlignment, int verticalAlignment) {
		this.image = image;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
		// waits for the image so that its size is known
		if (image != null) {
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException e) {
			}
		}
	}

	public Dimension getPreferredSize() {
		if (image == null)
			return new Dimension();
		return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
	}

	public void paint(Graphics g) {
		if (image == null)
			return;
		Dimension size = getSize();
		g.drawImage(image, (size.width - image.getWidth(this)) * horizontalAlignment / 2,
				(size.height - image.getHeight(this)) * verticalAlignment / 2, this);
	}

	private Image image;

	private int horizontalAlignment;

	private int verticalAlignment;
}
