/*
 * Holds the place name and display name that identify a WIH place, along with the package-private
 * binary form used on channels. write emits two UTF strings, two booleans and a third UTF string.
 * read consumes the same five fields in the same order, so a change to one method must be mirrored
 * in the other. The fields are set only by the constructor.
 */
package com.pelrara.sametime.wih;

import com.pelrara.sametime.core.util.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Models the information needed to join a WIH place.
 There are two fields:
 <UL>
 <LI> placeName.</LI>
 <LI> displayName.</LI>
 </UL>
 The placeName specifies a name for this place.  You may want to create and
 manage your own registry of placeNames, to ensure uniqueness.  The displayName
 is a human-friendly version of the placeName, and can be any string you
 wish.
 */
public class WihInfo
{
    private String displayName;
    private String placeName;

    /** Get the human friendly display name for this place.  This value was
        * set when constructing the WihInfo object.
        */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Called when building the channel-creation payload. writeUTF throws NullPointerException on a
     * null name and UTFDataFormatException on a string longer than 65535 encoded bytes.
     */
    void write(DataOutputStream stream) throws IOException
    {
        stream.writeUTF(placeName);
        stream.writeUTF(displayName);

        stream.writeBoolean(true); // only one channel
        stream.writeBoolean(false); // no shared space
        stream.writeUTF(""); // no X config
    }

    /**
     * Used on the user-list message. An IOException is printed and null is returned, so callers
     * get null instead of an exception.
     */
    static WihInfo read(DataInputStream stream)
    {
        try
        {
            String placeName = stream.readUTF();
            String displayName = stream.readUTF();
            boolean singleChannel = stream.readBoolean();
            boolean sharedSpace = stream.readBoolean();
            stream.readUTF(); // X config, not used

            // These flags are only asserted and are not kept in the returned object.
            Debug.stAssert(singleChannel);
            Debug.stAssert(!sharedSpace);

            return new WihInfo(placeName, displayName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /** Get the place name.  This value was specified when the WihInfo was
        * constructed.
        */
    public String getPlaceName()
    {
        return placeName;
    }

    /** Create a new WihInfo to describe a WIH place.
        @param placeName The unique name to assign to this place.  See {@link WihInfo WihInfo}.
        @param displayName A human-friendly version of the place name.
        */
    public WihInfo(String placeName, String displayName)
    {
        this.placeName       = placeName;
        this.displayName     = displayName;
    }
}
