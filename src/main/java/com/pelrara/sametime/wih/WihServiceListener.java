package com.pelrara.sametime.wih;

/** A listener to the WIH service interface.  
    One or more WihServiceListeners may be added to
    a WihService (@see WihService.addWihServiceListener).
    You will be notified of the WIH events occurring for the Place.
    Generally, these are events that occur for other people in the place.
    */
public interface WihServiceListener
{

    /** A DATA_RECEIVED indicates that another Place member has sent data using
    the sendData API.
    @see WihService#sendData
    */
    public void dataReceived(WihEvent event);

    /** A TEXT_RECEIVED indicates that another Place member has sent text
    using the sendText API.
    @see WihService#sendText
    */
    public void textReceived(WihEvent event);

    /** A USER_LEFT_PLACE is signaled when another user has left the place.
        * Your session's own user instance will not generate this event.
        * @see WihServiceListener#userEnteredPlace for info on the corresponding
        * USER_ENTERED_PLACE event.
        */
    public void userLeftPlace(WihEvent event);

    /** A PLACE_LEFT indicates that your session has left the specified place.
        this will occur after a sucessful call to leavePlace or any other forced
        disconnection.  The event.getReason() returns a reason code for the
        disconnection.
        @see WihService#leavePlace
        */
    public void placeLeft(WihEvent event);

    /** A ENTER_PLACE_FAILED indicates that a call to enterPlace failed.
        * (WihEvent.getReason returns a reason code).
        @see WihService#enterPlace
        */
    public void enterPlaceFailed(WihEvent event);

     /** A PLACE_ENTERED is signaled upon sucessful entry into the place.
         * WihEvent.getUsers returns the list of current place members.
         @see WihService#enterPlace
         @see WihEvent#getUsers
         @see STUserInstance
         */
    public void placeEntered(WihEvent event);

    /** A USER_ENTERED_PLACE is signaled when a new user has entered the place
        * using the enterPlace API.  Your session's own user instance will not
        * generate this event.
        * @see WihServiceListener#userLeftPlace for info on the corresponding
        * USER_LEFT_PLACE event.
        */
    public void userEnteredPlace(WihEvent event);

}
