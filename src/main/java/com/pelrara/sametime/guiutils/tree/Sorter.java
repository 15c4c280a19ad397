package com.pelrara.sametime.guiutils.tree;

import java.util.Comparator;

/**
 * The order of the nodes of a TreeModel.
 */
public interface Sorter extends Comparator<TreeNode>
{
}
