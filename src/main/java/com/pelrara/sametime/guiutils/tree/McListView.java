package com.pelrara.sametime.guiutils.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;
import java.util.Vector;

/**
 * A TreeView with columns beside the names, under a McTitleView whose titles resize and sort
 * them. It owns the width of the name column.
 */
public class McListView extends Panel
{
    /**
     * @param treeView the view of the nodes; its owner adds it to its model's listeners
     * @param leftColumns, rightColumns ColumnAttributes of the columns left and right of the names
     */
    public McListView(TreeView treeView, Vector leftColumns, Vector rightColumns)
    {
        super(new BorderLayout());
        this.treeView = treeView;
        treeView.listView = this;
        titleView = new McTitleView(this, leftColumns, rightColumns);
        add(titleView, BorderLayout.NORTH);
        add(treeView, BorderLayout.CENTER);
    }

    public TreeView getTreeView()
    {
        return treeView;
    }

    public int getMargin()
    {
        return MARGIN;
    }

    public Insets getInsets()
    {
        return new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
    }

    public int getNameColumnWidth()
    {
        return nameColumnWidth;
    }

    public void setNameColumnWidth(int width)
    {
        nameColumnWidth = width;
    }

    /**
     * As wide as all the columns, as high as the titles.
     */
    public Dimension getMinimumSize()
    {
        int width = nameColumnWidth + 2 * MARGIN;
        Vector columns = (Vector)titleView.getLeftTitles().clone();
        columns.addAll(titleView.getRightTitles());
        for (int i = 0; i < columns.size(); i++)
            width += ((ColumnAttributes)columns.elementAt(i)).getWidth();
        return new Dimension(width, TreeView.titleHeight + 2 * MARGIN);
    }

    private static final int MARGIN = 2;

    McTitleView titleView;
    private TreeView treeView;
    private int nameColumnWidth = 150;
}
