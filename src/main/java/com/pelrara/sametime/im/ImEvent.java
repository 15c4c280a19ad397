/*
 * Carries one Im notification. The id tells which kind it is, and only the fields that kind uses
 * are filled; the rest hold 0 or null, as in ImComp's IM_RECEIVED event.
 */
package com.pelrara.sametime.im;

import com.pelrara.sametime.core.comparch.STEvent;

public class ImEvent extends STEvent
{
    public static final int IM_OPENED = 1;
    public static final int OPEN_IM_FAILED = 2;
    public static final int IM_CLOSED = 3;
    public static final int TEXT_RECEIVED = 4;
    public static final int DATA_RECEIVED = 5;
    public static final int IM_RECEIVED = 6;

    private Im im;
    private int reason;
    private String text;
    private int dataType;
    private int dataSubType;
    private byte data[];

    /**
     * The text and the data array are kept as given, not copied, so getData returns the very array
     * the creator passed in.
     */
    public ImEvent(Object source, int id, Im im, int reason, String text, int dataType, int dataSubType, byte data[])
    {
        super(source, id);
        this.im = im;
        this.reason = reason;
        this.text = text;
        this.dataType = dataType;
        this.dataSubType = dataSubType;
        this.data = data;
    }

    public Im getIm()
    {
        return im;
    }

    /**
     * Why the Im failed to open or was closed.
     */
    public int getReason()
    {
        return reason;
    }

    public String getText()
    {
        return text;
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getDataSubType()
    {
        return dataSubType;
    }

    public byte[] getData()
    {
        return data;
    }
}
