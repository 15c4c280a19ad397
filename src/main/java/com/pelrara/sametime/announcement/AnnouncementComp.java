/*
 * Sends and receives short text announcements over the session's multicast service.
 * sendAnnouncement encodes a respond flag and the text into a type-0 multicast. The constructor
 * registers a listener with that service, and handleMultiCast decodes type-0 messages in the same
 * field order and hands one AnnouncementEvent to every registered AnnouncementListener. The
 * listener vector is copy-on-write: add and remove replace it with a modified clone under the
 * object lock, so delivery can enumerate it without locking. stop detaches the multicast listener.
 */
package com.pelrara.sametime.announcement;

import com.pelrara.sametime.community.MultiCastEvent;
import com.pelrara.sametime.community.MultiCastListener;
import com.pelrara.sametime.community.MultiCastService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class AnnouncementComp extends STComp implements com.pelrara.sametime.announcement.AnnouncementService {

	void handleMultiCast(MultiCastEvent mce) {

		// Only type 0 is decoded, matching the type sendAnnouncement writes; with no listeners
		// registered the payload is not parsed at all.
		if (mce.getType() == 0 && this.announcementListeners.size() > 0) {

			try {

				AnnouncementEvent ae;
				DataInputStream inStream = new NdrInputStream(mce.getData());

				// Fields must be read in the order sendAnnouncement wrote them: the boolean first,
				// then the UTF string.
				boolean allowRespond = inStream.readBoolean();
				String announcement = inStream.readUTF();

				ae = new AnnouncementEvent(this, -2147483647, mce.getSender(), announcement, allowRespond);

				Enumeration listeners;
				AnnouncementListener listener;

				// The body fetches each listener and the loop's update clause then calls it, so
				// every listener in the snapshot taken by elements() receives the same event, in
				// registration order.
				for ( listeners = this.announcementListeners.elements();
				listeners.hasMoreElements(); listener
				.announcementReceived(ae) ) {
					listener = (AnnouncementListener) listeners.nextElement();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return;

	}

	public synchronized void addAnnouncementListener(AnnouncementListener li) {
		// Cloning and then swapping the reference leaves any enumeration already running in
		// handleMultiCast on the old vector, untouched by this change.
		Vector v = (Vector) this.announcementListeners.clone();
		v.addElement(li);
		this.announcementListeners = v;
	}

	protected void stop() {
		Debug.println(this + " Stopped");
		if (this.multiCastService != null) {
			this.multiCastService.removeMultiCastListener(this.multiCastListener);
		}
	}

	public synchronized void removeAnnouncementListener(AnnouncementListener li) {
		Vector v = (Vector) this.announcementListeners.clone();
		v.removeElement(li);
		this.announcementListeners = v;
	}

	public void sendAnnouncement(STObject[] recipients, boolean allowRespond, String announcement) {

		// convert any STUserInstance objects into STUser objects
		for(int i=0; i<recipients.length; i++) {			
			// User instances are replaced by plain STUser objects with the same id, name and
			// description, written back into the caller's own array.
			if(recipients[i] instanceof STUserInstance)
			{						
				recipients[i] = new STUser(recipients[i].getId(), recipients[i].getName(), recipients[i].getDesc());
			}
		}

		try {			
			NdrOutputStream os = new NdrOutputStream();
			os.writeBoolean(allowRespond);
			os.writeUTF(announcement);
			// Nothing is sent if no multicast service was found at construction.
			if (this.multiCastService != null)
				this.multiCastService.sendMultiCast(recipients,(short)0, os.toByteArray());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AnnouncementComp(STSession session) throws DuplicateObjectException {
		super("com.pelrara.sametime.announcement.AnnouncementComp", session);
		session.registerComponent(this.getName(), this);
		this.multiCastListener = new MultiCastRelay(this);
		// The multicast service may be absent; then nothing is received, and sendAnnouncement
		// sends nothing.
		this.multiCastService = (MultiCastService) session.getCompApi("com.pelrara.sametime.community.STBase");
		if (this.multiCastService != null) {
			this.multiCastService.addMultiCastListener(this.multiCastListener);
		}
	}

	protected void start() {
		Debug.println(this + " Started");
	}

	private MultiCastListener multiCastListener;
	private MultiCastService multiCastService;
	private Vector announcementListeners = new Vector();

}
