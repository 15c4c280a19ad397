package com.pelrara.sametime.guiutils.accessibility;

import java.awt.event.KeyEvent;

/**
 * An action run by a KeyHandler when its key is pressed.
 */
public abstract class KeyAction {

	protected KeyAction(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public abstract void executeKeyMethod();

	/**
	 * The key code of a mnemonic letter or digit from a bundle, e.g. "S" gives VK_S; null or
	 * empty gives VK_UNDEFINED, which no key matches.
	 */
	public static int getKeyCodeByString(String mnemonic) {
		if (mnemonic == null || mnemonic.trim().length() == 0)
			return KeyEvent.VK_UNDEFINED;
		return Character.toUpperCase(mnemonic.trim().charAt(0));
	}

	private int keyCode;
}
