package com.pelrara.sametime.guiutils.tree;

/**
 * Gives the title of a McListView column and the cell of each node in it.
 */
public interface ColumnProvider
{
    CellData getColumnHeader(ColumnAttributes column);

    CellData getCellData(TreeNode node, ColumnAttributes column);
}
