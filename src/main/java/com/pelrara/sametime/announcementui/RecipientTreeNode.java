package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.guiutils.tree.TreeNode;

import java.awt.Image;

/**
 * A recipient in the send dialog's list: type 0 for a user, 1 for a group, which the icon shows.
 */
class RecipientTreeNode extends TreeNode
{
    RecipientTreeNode(STObject recipient, String name, Image icon, short type)
    {
        super(recipient, name, icon);
    }
}
