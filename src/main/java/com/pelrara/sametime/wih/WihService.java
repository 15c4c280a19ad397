/*
 * The contract applications use to join WIH places and exchange text and data with their members.
 * The Integer returned by enterPlace is the handle every other call takes. Results and incoming
 * traffic arrive only through WihServiceListener callbacks, so a listener should be added before
 * enterPlace is called.
 */
package com.pelrara.sametime.wih;

import com.pelrara.sametime.core.comparch.STCompApi;

/** The WIH service interface.  Retrieve this interface from an STSession object by:<BR>
    &#32;&#32;&#32;&#32;WihService s = STSession.getCompApi(WihService.COMP_NAME);
    */
public interface WihService extends STCompApi
{
    /** Send text to all members of the given place.
        @param placeId Id for this place
        @param text The text to send.
        * @see #addWihServiceListener
        * @see WihServiceListener
        */
    public void sendText(Integer placeId, String text);

    /** Request to enter a WIH Place.
        * A successful login must have been established using CommunityService.
        @param placeInfo Contains info about the Place.
        * @return Id that can be used to specify the place in subsequent Wih calls.
        * @see #addWihServiceListener
        * @see WihServiceListener
        */
    public Integer enterPlace(WihInfo placeInfo);

    /** Add a WihServiceListener to this WihService. The WihServiceListener
        * will receive the WIH events of interest.
        * @param listener STListener to be added
        */
    public void addWihServiceListener(WihServiceListener listener);

    /** Remove a WihServiceListener from this WihService. The WihServiceListener
        * will no longer receive the WIH events of interest.
        * @param listener STListener to be removed
        */
    public void removeWihServiceListener(WihServiceListener listener);

    /** Send data to all members of the given place.
        * @param placeId Id for this place
        * @param dataType Type of data.
        * @param dataSubType Type of data of the sub type.
        * @param data The data to send
        * @see #addWihServiceListener
        * @see WihServiceListener
        */
    public void sendData(Integer placeId, int dataType, int dataSubType, byte[] data);

    /** Request to leave a WIH Place.
         * @param placeId Id for this place
          * @see #addWihServiceListener
          * @see WihServiceListener
          */
    public void leavePlace(Integer placeId);

    /**
     * Both WihComp and WihPart pass this name to their superclass constructors, and WihComp
     * registers under it, so all three must stay consistent.
     */
    static final public String COMP_NAME="com.pelrara.sametime.wih.WihComp";
    static final public String COMP_VERSION="2.0.0";
}
