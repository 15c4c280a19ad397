package com.pelrara.sametime.announcementui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Lets the recipient list fill its panel, as wide as the message area above it.
 */
class RecipientsLayout extends BorderLayout
{
    RecipientsLayout(SendAnnouncementDialog dialog)
    {
        this.dialog = dialog;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return new Dimension(dialog.messageArea.getPreferredSize().width, super.preferredLayoutSize(parent).height);
    }

    final SendAnnouncementDialog dialog;
}
