package com.pelrara.sametime.guiutils.tree;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The text of one cell, drawn in the current color, centred in height and cut at the cell.
 */
public class CellData
{
    public CellData(String text)
    {
        this.text = text;
    }

    public void drawData(Graphics g, Component c, Rectangle r)
    {
        Graphics cell = g.create(r.x, r.y, r.width, r.height);
        FontMetrics fm = cell.getFontMetrics();
        cell.drawString(text, 2, (r.height + fm.getAscent() - fm.getDescent()) / 2);
        cell.dispose();
    }

    private String text;
}
