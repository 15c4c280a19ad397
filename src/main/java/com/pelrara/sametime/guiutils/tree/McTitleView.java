package com.pelrara.sametime.guiutils.tree;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.gdk.tooltip.STToolTip;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * McTitleView used by McListView to display the column titles
 * <br>
 * It is Focus traversable
 * <br>
 * The cell width is changed by moving the column separator, keyboard not managed
 * <br>
 * The sort is made with a mouse click or with the Space keyboard bar
 * <br>
 * There is a switch of focus between the Tree and the Title with the Tab key
 * 
 * @see McListView
 */
public class McTitleView extends Canvas implements FocusListener,
	STToolTip, MouseMotionListener, MouseListener 
{
    /**
	 * Returns the column cell data displayed in the left corner
	 */
    public CellData getNameTitle() 
    {
        return nameTitle;
    }
    
	/**
	 * Focus has been gained, update the focused 3D button
	 */
    public void focusGained(FocusEvent e)
    {
    	// Entering from outside starts at the leftmost column; an in-range index moves one step
    	// right, as when Tab kept focus here.
    	if (focusIndex == Integer.MAX_VALUE || focusIndex > maxFocusIndex || focusIndex < minFocusIndex)
    		focusIndex = e.getCause() == FocusEvent.Cause.MOUSE_EVENT ? Integer.MAX_VALUE : minFocusIndex;
    	else
    		focusIndex++;
    	
    	// update the focused 3D button
    	repaint();
		Debug.println("McTitleView focus gained");
    }
    
	/**
	 * @return always true
	 */
    public boolean isHoverBased()
    {
        return true;
    }

	/**
	 * Set the sorter to be used when you click on the logical name column.
	 */
    public void setSorterForNameColumn(Sorter sorter) 
    {
        nameSorter = sorter;
    }

	/**
	 * Set the ToolTip to be shown over the logical name column.
	 */
    public void setTooltipForNameColumn(String tooltip) 
    {
        nameTooltip = tooltip;
    }

	/**
	 * This method returns the preferred size of the TitleView,
	 * which is its minimum size.
	 */
    public Dimension getPreferredSize() 
    {
        return getMinimumSize();
    }

	/**
	 * This method returns the minimum size of the title view.
	 * The width is the list view minimum width less twice its margin,
	 * the height is the tree view title height.
	 */
    public Dimension getMinimumSize() 
    {
        Dimension dimension = listView.getMinimumSize();
        dimension.width -= 2 * listView.getMargin();
        dimension.setSize(dimension.width, TreeView.titleHeight);
        return dimension;
    }

	/**
	 * This method does nothing.
	 */
    public void setHoverBased(boolean hoverBased)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    /**
     * the base update method
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * focus lost update
     */
    public void focusLost(FocusEvent e)
    {
    	Debug.println("McTitleView focus lost");
    	// Tab moves across the columns before leaving; the last column hands focus back to the
    	// tree view.
    	if (focusIndex < maxFocusIndex && tabPending)
    	{
    		this.requestFocus();
    	}
    	else
    	{
    		// Integer.MAX_VALUE means no column shows keyboard focus.
    		focusIndex = Integer.MAX_VALUE;
        	repaint();
    		if (tabPending)
    			listView.getTreeView().requestFocus();
    	}
    	// Cleared on every focus loss so only a Tab press carries focus to the next column.
    	tabPending = false;
    }
    
    /**
     * Return the vector of ColumnAttributes describing the right columns.
     * 
     * @see ColumnAttributes
     */
    public Vector getRightTitles()
    {
        return rightTitles;
    }
    
    /**
     * Add a column to the left or right region. McTitleView is ready for paint
     * to represent it.
     * 
     * @param anchor A positive value inserts in the right columns at
     * position anchor - 1, otherwise the column is inserted in the left
     * columns at position -anchor - 1.
     * 
     * @param column This is a ColumnAttributes that describes the the column.
     * 
     * @see ColumnAttributes
     */
    public void addColumn(int anchor, ColumnAttributes column) 
    {
    	Vector columns = anchor > 0 ? rightTitles : leftTitles;	
    	// Insert position is abs(anchor) - 1, so anchor 0 inserts at -1 and throws.
    	columns.insertElementAt(column, Math.abs(anchor) - 1);

    	if (anchor > 0)
    	{
    		rightCount++;
    		// Focus indexes run from -leftCount to rightCount, with 0 as the name column.
    		maxFocusIndex++;
    	}
    	else
    	{
    		leftCount++;
    		minFocusIndex--;
    	}
    }  
    
    /**
     * Return the vector of ColumnAttributes describing the left columns.
     * 
     * @see ColumnAttributes
     */
    public Vector getLeftTitles()
    {
        return leftTitles;
    }
    
    /**
     * Returns the index of the column at the x position expressed
     * in this view coordinates.
     * The returned value is the column index + 1 or -(column index + 1).
     * The index zero is reserved for the name column.
     * The negative numbers are used for the left columns
     * and the positive numbers for the right columns.
     * Integer.MIN_VALUE is returned past the last column.
     */
    private int columnIndexAt(int posX)
    {
        // measured from the tree view originX, where painting starts
        int x = listView.getTreeView().originX;
        int i = 0;
        for (Enumeration e = getLeftTitles().elements(); e.hasMoreElements();)
        {
            ColumnAttributes column = (ColumnAttributes)e.nextElement();
            x += column.getWidth();
            if (posX < x)
                return -(i + 1);
            i++;
        }
        
        x += listView.getNameColumnWidth();
        if (posX < x)
        	return 0;

        i = 0;
        for (Enumeration e = getRightTitles().elements(); e.hasMoreElements();)
        {
            ColumnAttributes column = (ColumnAttributes)e.nextElement();
            x += column.getWidth();
            if (posX < x)
                return i + 1;
            i++;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Tell if a position is on the resize handle or not.
     */
    private boolean isOnResizeHandle(int posX) 
    {
		// A handle is caught within 2 pixels either side of a column border.
		final int pickUpRange = 3;

    	int x = listView.getTreeView().originX;
    	
    	// find over which column it is
    	for (int i = 0; i < leftCount; i++)
    	{
    		x += ((ColumnAttributes)leftTitles.elementAt(i)).getWidth();
    	
    		if (posX > x - pickUpRange && posX < x + pickUpRange) 
    		{
    			// Stores which border was hit, in the same signed form as the column indexes, for
    			// mouseDragged.
    			resizeIndex = -(i+1);
    			return true;
    		}
    	}
    	
    	// The border after the name column, and the borders between right columns, count only when
    	// right columns exist; the last right column's right edge is not a handle.
    	if (rightCount > 0)
    	{
    		x += listView.getNameColumnWidth();
    
    		if (posX > x - pickUpRange && posX < x + pickUpRange) 
	    	{
    			resizeIndex = 0;
	    		return true;
	    	}

	    	for (int i = 0; i < rightCount - 1; i++)
	    	{
	    		x += ((ColumnAttributes)rightTitles.elementAt(i)).getWidth();
	    	
	    		if (posX > x - pickUpRange && posX < x + pickUpRange) 
	    		{
	    			resizeIndex = i+1;
	    			return true;
	    		}
	    	}
    	}    	
    	
    	return false;
    }
    
    private boolean isRaised(int index, int x, int y, int w, int h)
    {
    	// Quick answer if the process is resizing
    	if (resizing)
    		return true;

    	boolean isRaised = true;

    	// the focus overwrites the mouse button pressed event
    	if (index == focusIndex || (pressX > x && pressX < x + w && pressY > y && pressY < y + h))
    		isRaised = false;

    	return isRaised;
    }
        
    /**
	* Paints the column titles from left to right
    */
    public void paint(Graphics g) {

		// clip
    	Rectangle rect = getBounds();
    	// Clips to the canvas so wide columns do not paint outside it.
    	g.setClip(0, 0, rect.width , rect.height);

		// the first 3D button origin
    	int x = listView.getTreeView().originX;
    	
    	// the buttons start at the top
    	int y = 0;
    	
    	// the cell height
    	int h = getSize().height;
    	
    	// Cell data representation format
    	CellData cd;
    	
		// tool paint rectangle
    	Rectangle r = new Rectangle();

		// titles LEFT side painting
    	if (leftCount > 0)
    	{
			for (int i = 0; i < leftCount; i++)
			{
				ColumnAttributes columnData = (ColumnAttributes)leftTitles.elementAt(i);

				// the cell width
		    	int w = columnData.getWidth() ;

				// paint the empty button under the 3D button
				g.setColor(getBackground());
				g.fill3DRect(x, y, w - 1, h - 1, isRaised(-(i + 1), x, y, w - 1, h - 1));
				
				// update the tool data rectangle
				r.setLocation(x, y);
				r.setSize(w, h);
				
				// left titles painting
				cd = columnData.getProvider().getColumnHeader(columnData);
				g.setColor(Color.black);
				cd.drawData(g, this, r);
				
				// next column origin
				x += w;
	    	}
    	}
    	
		// empty cell under the left corner
    	g.setColor(getBackground());
		g.fill3DRect(x, y, listView.getNameColumnWidth()-1, h-1, isRaised(0, x, y, listView.getNameColumnWidth()-1, h-1));

		r.setLocation(x, y);
		r.setSize(listView.getNameColumnWidth(), h);

		// paint the left corner data
		g.setColor(Color.black);
		nameTitle.drawData(g, this, r);
		
		x += listView.getNameColumnWidth();
		
		
		// titles RIGHT side painting
    	if (rightCount > 0)
    	{
			for (int i = 0; i < rightCount; i++)
			{
				ColumnAttributes columnData = (ColumnAttributes)rightTitles.elementAt(i);

				// the cell width
		    	int w = columnData.getWidth() ;

				// paint the button under the 3D button
				g.setColor(getBackground());
				g.fill3DRect(x, y, w - 1, h - 1, isRaised(i + 1, x, y, w - 1, h - 1 ));
				
				// update the tool data rectangle
				r.setLocation(x, y);
				r.setSize(w, h);
				
				// right titles painting
				cd = columnData.getProvider().getColumnHeader(columnData);
				g.setColor(Color.black);
				cd.drawData(g, this, r);
				
				// next column origin
				x += w;
	    	}
    	}
	
		
		// fill the end blank until end with an empty cell
		if (x < rect.width)
		{
			g.setColor(getBackground());
			// Fills any space right of the last column with the background.
			g.fillRect(x, y, rect.width - x - 1, h-1 );
		}
    }
    
    /**
     * Over a resize handle the default cursor change to the resize cursor
     */
    public void mouseMoved(MouseEvent mouseEvent)
    {
    	if (isOnResizeHandle(mouseEvent.getPoint().x))
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    	else
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	
    }
    
	/**
	 * Left button clicking code
	 */
    public void mouseReleased(MouseEvent e)
    {
    	// column resize
    	if (resizing)
    	{
    		resizing = false;
    		return;
    	}
    	
    	// This flag tells if the tool call comes from the mouse or the keyboard
		boolean ifFromKeyboard = focusIndex != Integer.MAX_VALUE;
		
		// column sort
    	Sorter sorter = null;
    	int i = 0;
		int x = listView.getTreeView().originX;
		
		int h = getSize().height;
		
		
		// Sort launching tests 
		if (ifFromKeyboard ||
			!ifFromKeyboard && e.getY() > 0 && e.getY() < h && e.getX() > x)
		{
			Enumeration enumeration = leftTitles.elements();

			if (!ifFromKeyboard || ifFromKeyboard && focusIndex < 0)
			{
				while (enumeration.hasMoreElements())
				{
					ColumnAttributes columnData = (ColumnAttributes)enumeration.nextElement();
			    	x += columnData.getWidth();
			    	if ((!ifFromKeyboard && e.getX() < x) || (ifFromKeyboard && focusIndex == -(i + 1)))
			    	{
			    		i = -(i + 1);
			    		sorter = columnData.getSorter();
			    		break;
			    	}
			    	i++;
				}
			}

			if (sorter == null)
			{
		    	x += listView.getNameColumnWidth();

		    	if ((!ifFromKeyboard && e.getX() < x) || (ifFromKeyboard && focusIndex == 0))
			    	sorter = nameSorter;
			}
				
			if (sorter == null)
			{
		    	enumeration = rightTitles.elements();

				while (enumeration.hasMoreElements())
				{
					ColumnAttributes columnData = (ColumnAttributes)enumeration.nextElement();
			    	x += columnData.getWidth();
			    	if ((!ifFromKeyboard && e.getX() < x) || (ifFromKeyboard && focusIndex == i + 1))
			    	{
			    		i++;
			    		sorter = columnData.getSorter();
			    		break;
			    	}
			    	i++;
				}
			}
		}

		// sent the new sorting system to the table after comparison with the last one
		if (sorter != null && !sorter.equals(currentSorter))
		{
			currentSorter = sorter;

			// i is the signed column index, though it still counts right columns after a
			// left-column match has been skipped.
			Debug.println("Sort by column" + i + " : " + currentSorter);

			// do the job
			if (currentSorter != null)
				listView.getTreeView().getModel().setSorter(currentSorter);

		}

		// reset the values used to pick up a tool
		pressX = -1;
		pressY = - 1;
		
		// reset focus 3D button
		if (ifFromKeyboard)
			focusIndex = Integer.MAX_VALUE;

		repaint();
    }

	/**
	 * TitleView constructor with the list view and two Vectors of ColumnAttributes. <br>
	 * @param listview the listview
	 * @param leftVector the left titles
	 * @param rightVector the right titles
	 */
    public McTitleView(McListView listview, Vector leftVector, Vector rightVector) 
    {
    	super();
    	
    	nameSorter = new DefaultSorter();
    	focusIndex = Integer.MAX_VALUE;
    	
		listView = listview;
		
		leftCount = leftVector.size();
		rightCount = rightVector.size();
		
    	leftTitles = leftVector;
    	rightTitles = rightVector;
		
    	// With no columns on a side, that bound stays 0 and only the name column can take focus.
    	if (leftCount > 0)
    		minFocusIndex = -leftCount;
    	if (rightCount > 0)
    		maxFocusIndex = rightCount;
		
		// The format object used for the left corner (the name column)
    	this.nameTitle = new CellData("  Name");
    	
		addMouseListener(this);
        addMouseMotionListener(this);
        setBackground(SystemColor.control);
        
        addFocusListener(this);
        addKeyListener(new McTitleViewKeyAdapter(this));
        setFocusTraversalKeysEnabled(false);
    }
    
    /**
     * mouse dragging
     */
    public void mouseDragged(MouseEvent e)
    {
		// x dragged position
		int posX = e.getX();
		// pressX is moved on after each applied step, so delta is the change since the last drag
		// event.
		int delta = posX - pressX;

		// only a press on a resize handle starts a resize
		if (delta == 0 || !resizing)
			return;
		
    	// columns left and right of the handle, 0 being the name column
    	int leftNb;
    	int rightNb;

    	// Find which side to take care of
		Vector columns;
    	if (resizeIndex < 0)
    	{
    		columns = leftTitles;
    		leftNb = -resizeIndex;
    		// The rightmost left border sits against the name column, which is 0 on the right
    		// side.
    		if (leftNb < leftCount)
    			rightNb = leftNb + 1;
    		else
    			rightNb = 0;
    	}
    	else
    	{
    		columns = rightTitles;
    		leftNb = resizeIndex;
    		rightNb = leftNb + 1;
    	}

    	// find the column index linked to the resize handle
		int index = delta < 0 ? leftNb : rightNb;

		int columnWidth = (index == 0)
							? listView.getNameColumnWidth()
							: ((ColumnAttributes)columns.elementAt(index - 1)).getWidth();			    	

    	int minWidth = (index == 0)
							? listView.getTreeView().getMinNameWidth()
							: ColumnAttributes.getMinColumnWidth();			    	

    	// consider the minimum column width and the min name width
		int maxDelta = columnWidth - minWidth;
		
		// Resize the delta regarding the minimum column width
		if (Math.abs(delta) > maxDelta)
		{
			if (delta < 0)
				delta = -maxDelta;
			else 
				delta = maxDelta;
		}

		// Width passes from one neighbour to the other, so their sum, and so the total, stays the
		// same.
		if (Math.abs(delta) > 0)
		{
			// modify left
			if (leftNb == 0)
			{
				listView.setNameColumnWidth(listView.getNameColumnWidth() + delta);
			}
			else
			{
				ColumnAttributes columnData = (ColumnAttributes) columns
						.elementAt(leftNb - 1);
				columnData.setWidth(columnData.getWidth() + delta);
			}

			// modify right
			if (rightNb == 0)
			{
				listView.setNameColumnWidth(listView.getNameColumnWidth() - delta);
			}
			else
			{
				ColumnAttributes columnData = (ColumnAttributes) columns
						.elementAt(rightNb - 1);
				columnData.setWidth(columnData.getWidth() - delta);
			}
    	
			// repaint
			repaint();
			listView.getTreeView().repaint();
			
			pressX = posX; 
		}
    	
    }
    
	/**
	 * tool pick up code
	 */
    public void mousePressed(MouseEvent e) 
    {
    	pressX = e.getX();
		pressY = e.getY();
		// The result is unused.
		columnIndexAt(pressX);
    
		// reset keyboard focus
    	focusIndex = Integer.MAX_VALUE;

    	if (isOnResizeHandle(pressX))
    	{
    		resizing = true;
    		return;
    	}
    	else
    	{
    		repaint();
    	}
    }

	
    public void mouseClicked(MouseEvent e)
    {
    }
    
    /**
     * Set the displayed cell data for the name column
     */
    public void setNameColData(CellData cellData)
    {
        this.nameTitle = cellData;
    }

	/**
	 * This method returns the number of columns in the
	 * media view right of the logical name column.
	 */
    public int getNbOfRightColumns() 
    {
        return rightCount;
    }

	/**
	 * This method returns the number of columns in the
	 * media view left of the logical name column.
	 */
    public int getNbOfLeftColumns() 
    {
        return leftCount;
    }

    public Vector getToolTipComponents()
    {
        Vector vector = new Vector();
        vector.addElement(this);
        return vector;
    }
	
	/**
	 * Return true if this canvas is focus traversable
	 */
    public boolean isFocusTraversable()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.pelrara.sametime.gdk.tooltip.STToolTip#setToolTipText(java.awt.Component, java.lang.String)
     */
    public void setToolTipText(Component c, String text)
    {
    }
    
    /* (non-Javadoc)
     * @see com.pelrara.sametime.gdk.tooltip.STToolTip#getToolTipText(java.awt.Component, java.awt.Point)
     */
    public String getToolTipText(Component c, Point p)
    {
        ColumnAttributes column;
        String tooltip = null;
        // 0 is the name column, MIN_VALUE past the last column, negative left and positive right
        // columns.
        switch (columnIndexAt(p.x)) {
	        case 0:
	            tooltip = nameTooltip;
	            break;
	
	        case Integer.MIN_VALUE:
	            tooltip = null;
	            break;
	
	        default:
	            if (columnIndexAt(p.x) < 0) {
	        	column = (ColumnAttributes)leftTitles.elementAt(-columnIndexAt(p.x) - 1);
		    } else {
		        column = (ColumnAttributes)rightTitles.elementAt(columnIndexAt(p.x) - 1);
		    }
		    tooltip = column.getTooltipText();
		    break;
		}
	        return tooltip;
    }

    boolean tabPending;
    
    private int minFocusIndex;
    private int maxFocusIndex;
    int focusIndex;
    private int resizeIndex;
    private boolean resizing;
    private String nameTooltip;
    private Sorter nameSorter;
    private Sorter currentSorter;
    // mouse press coordinate
    private int pressX = -1;
    private int pressY = -1;

    /**
	 * the left corner data format and data
	 */
    protected CellData nameTitle;
    
    /**
	 * the right column format related stuff
	 */
    protected Vector rightTitles;
    
    /**
	 * the right column number
	 */
    protected int rightCount;

    /**
	 * the left column format related stuff
	 */
    protected Vector leftTitles;
    
    /**
	 * the left column number
	 */
    protected int leftCount;
    
	/**
	 * the listview
	 */
    protected McListView listView;
}
