package com.pelrara.sametime.guiutils.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

class McTitleViewKeyAdapter extends KeyAdapter
{
	public void keyPressed(KeyEvent event)
	{
		// Marks the Tab and passes the focus on; focusLost then decides whether focus moves to the
		// next column or back to the tree.
		if (event.getKeyCode() == KeyEvent.VK_TAB)
		{
			titleView.tabPending = true;
			titleView.transferFocus();
		}
		// simulates a mouse release event on Space bar press
		else if (event.getKeyCode() == KeyEvent.VK_SPACE && titleView.focusIndex != Integer.MAX_VALUE)
		{
			// A synthetic release at 0,0 is enough because mouseReleased uses focusIndex, not the
			// position, when a column has focus.
			MouseEvent me = new MouseEvent(titleView, MouseEvent.MOUSE_RELEASED, 0L, 
					0, 0, 0, 1, false);
			titleView.mouseReleased(me);
		}
	}

    McTitleViewKeyAdapter(McTitleView titleView)
    {
    	this.titleView = titleView;
    }

    McTitleView titleView;
}
