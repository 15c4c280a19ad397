/*
 * Bridges the instant-messaging service to post messages. Post types are registered as IM types,
 * and IMs of those types are tracked. When a tracked IM delivers data of the expected type and
 * subtype, its payload is decoded into a Post and handed to every PostServiceListener. The
 * constructor looks up the IM service and creates one shared IM listener; trackIm attaches it, and
 * onImEvent drops the IM from the tracked list before dispatching.
 */
package com.pelrara.sametime.post;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImComp;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.InstantMessagingService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PostComp extends STComp implements PostService {
  //------------------------------------------------------------------------
  public int unregisterPostType(int id) {
    // The local list is checked and updated first, so an id never registered here returns the
    // error code without contacting the IM service.
    if (!postTypes.removeElement(new Integer(id)))
      return 0x80003005;
    // The IM service's result is mapped: 0 is success, its not-registered code becomes the same
    // error as above, and any other value becomes the generic failure code.
    switch (imService.unregisterImType(id)) {
      case 0:
        break;
      case ImComp.TYPE_NOT_REGISTERED:
        return 0x80003005;
      default:
        return 0x80000000;
    }
    return 0; 
  } // unregisterPostType
  //------------------------------------------------------------------------
  void onImEvent(ImEvent e) {
    if (e.getDataType() == 10) {

      int subType = e.getDataSubType();

      // The IM is removed before dispatch, so a later matching event for the same IM finds nothing
      // to remove and is not dispatched again.
      if (subType == 1)
        if (trackedIms.removeElement(e.getIm()))
          dispatchPost(e.getIm(), e.getData());

    }
  }
  //------------------------------------------------------------------------
  void trackIm(ImEvent e) {
    Im im = e.getIm();
    // IMs whose type was not registered through registerPostType are ignored and never tracked.
    if (!isPostType(im.getType()))
      return;
    im.addImListener(imListener);
    trackedIms.addElement(im);
  }
  //------------------------------------------------------------------------
  public synchronized void addPostServiceListener(PostServiceListener l) {
    // Copy-on-write: a clone is changed and then swapped in, so a dispatch already walking the old
    // Vector is not disturbed.
    Vector newlisteners = (Vector)listeners.clone();

    newlisteners.addElement(l);
    listeners = newlisteners;
  } // addPostServiceListener
  //------------------------------------------------------------------------
  protected void start() { // STComp
    Debug.println(this + " Started");
  }
  //------------------------------------------------------------------------
  public Post createPost(int messageType, String subject, String body,
           int priority, byte[] data, STUser[] to,
           boolean eventWhenReceived) {
    // Returns null for a type not registered via registerPostType.
    if (!isPostType(messageType))
      return null;
    return new Post(messageType, subject, body, priority, data,
                    to, imService, eventWhenReceived);
  } // createPost
  //------------------------------------------------------------------------
  public Post createPost(int messageType, String subject, String body,
           int priority, byte data[], STUser[] to) {
    return createPost(messageType,subject,body,priority,data,to,false);
  }
  //------------------------------------------------------------------------
  public Post createPost(int messageType) {
    // Defaults are an empty subject and body, priority -1, no data, no recipients and no receipt
    // event.
    return createPost(messageType,"","",-1,null,null,false);
  }
  //------------------------------------------------------------------------
  public synchronized void removePostServiceListener(PostServiceListener l) {
    Vector            newlisteners = (Vector)listeners.clone();

    newlisteners.removeElement(l);
    listeners = newlisteners;
  } // removePostServiceListener
  //------------------------------------------------------------------------
  public int registerPostType(int messageType) {
    // A duplicate is rejected locally before asking the IM service, and the type is added to
    // postTypes only when the IM service returns 0.
    if (postTypes.contains(new Integer(messageType)))
      return 0x80003004;

    switch (imService.registerImType(messageType)) {
      case 0:
        postTypes.addElement(new Integer(messageType));
        break;
      case ImComp.TYPE_ALREADY_REGISTERED:
        return 0x80003004;
      default:
        return 0x80000000;
    }
    return 0;
  }
  //------------------------------------------------------------------------
  private void dispatchPost(Im im, byte[] payload) {
    Post     post   = null;
    NdrInputStream in= new NdrInputStream(payload);

    try {
      // Fields are read in a fixed order (subject, body, priority, user bytes) between loadMark
      // and skipMarks, so the sender must write them in that same order.
      in.loadMark();
      String subject      = in.readUTF();
      String body         = in.readUTF();
      int    priority     = in.readInt();
      byte   userPayload[]= in.readBytes();
      in.skipMarks();
      post = new Post(im, subject, body, priority, userPayload);
      // Walks the current listener snapshot; each listener receives the same PostEvent.
      Enumeration   e = listeners.elements();
      PostEvent   evt = new PostEvent(this, 3, post);
      while (e.hasMoreElements())
        ((PostServiceListener)e.nextElement()).posted(evt);
    }
    catch (IOException ioe) {
      // A malformed payload is only printed, and no listener is notified.
      ioe.printStackTrace();
    }
  }
  //------------------------------------------------------------------------
  private boolean isPostType(int messageType) {
    return postTypes.contains(new Integer(messageType));
  }
  //------------------------------------------------------------------------
  public PostComp(STSession session) throws DuplicateObjectException {
    super("com.pelrara.sametime.post.PostComp", session);

    postTypes       = new Vector();
    trackedIms      = new Vector();

    // If registration throws, the constructor exits before any IM listener is created or attached.
    session.registerComponent(getName(), this);

    imService = (InstantMessagingService)session.getCompApi("com.pelrara.sametime.im.ImComp");
    // Without an IM service no service listener is registered, so no IMs are tracked.
    if (imService != null)
      registerImServiceListener();
    createImListener();
  }
  //------------------------------------------------------------------------
  private void createImListener() {
    imListener = new PostImListener(this);
  }
  //------------------------------------------------------------------------
  private void registerImServiceListener() {
    imService.addImServiceListener(new PostImServiceListener(this));
  }
  //------------------------------------------------------------------------
  protected void stop() { // STComp
    Debug.println(this + " Stopped");
  }
  //========================================================================
  // Fields
  //========================================================================
  private ImListener               imListener;
  /**
   * Post-type IMs waiting for their payload; each one leaves the list when its payload arrives.
   */
  private Vector                   trackedIms;
  private InstantMessagingService  imService;
  /**
   * Registered post types, stored boxed as Integer.
   */
  private Vector                   postTypes;
  private Vector                   listeners = new Vector();
}
