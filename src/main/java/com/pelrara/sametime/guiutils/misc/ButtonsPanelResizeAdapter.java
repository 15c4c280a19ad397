/*
 * Forwards each resize of the watched ButtonsPanel to its package-private handleComponentResized,
 * which re-lays the buttons and repaints.
 */
package com.pelrara.sametime.guiutils.misc;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ButtonsPanelResizeAdapter extends ComponentAdapter {

	public void componentResized(ComponentEvent e) {
		buttonsPanel.handleComponentResized(e);
	}

	ButtonsPanelResizeAdapter(ButtonsPanel buttonsPanel) {
		super();
		this.buttonsPanel = buttonsPanel;
	}

	final ButtonsPanel buttonsPanel;
}
