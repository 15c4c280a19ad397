/*
 * Holds the settings of one extra list column: the provider that draws its title and cells, its
 * width, its sorter and its tooltip text. Only the width can change after construction, through
 * setWidth.
 */
package com.pelrara.sametime.guiutils.tree;

/**
 * A column of a McListView beside the names: its provider, width, sorter and tooltip.
 */
public class ColumnAttributes
{
    public ColumnAttributes(ColumnProvider provider, int width, Sorter sorter, String tooltipText)
    {
        this.provider = provider;
        this.width = width;
        this.sorter = sorter;
        this.tooltipText = tooltipText;
    }

    public static int getMinColumnWidth()
    {
        // A fixed 10 pixels.
        return 10;
    }

    public ColumnProvider getProvider()
    {
        return provider;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Stores any value as given; it does not apply the minimum from getMinColumnWidth itself.
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    public Sorter getSorter()
    {
        return sorter;
    }

    public String getTooltipText()
    {
        return tooltipText;
    }

    private ColumnProvider provider;
    private int width;
    private Sorter sorter;
    private String tooltipText;
}
