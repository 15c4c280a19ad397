package com.pelrara.sametime.guiutils.accessibility;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs the KeyAction whose key is pressed. Letters and digits are mnemonics and need Alt; other
 * keys (Enter, Escape) act as they are.
 */
public class KeyHandler extends KeyAdapter {

	public KeyHandler(Vector keyActions) {
		this.keyActions = keyActions;
	}

	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		boolean mnemonic = (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9)
				|| (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z);
		if (mnemonic && !e.isAltDown())
			return;
		for (Enumeration en = keyActions.elements(); en.hasMoreElements();) {
			KeyAction action = (KeyAction) en.nextElement();
			if (action.getKeyCode() == code) {
				action.executeKeyMethod();
				e.consume();
				return;
			}
		}
	}

	private Vector keyActions;
}
