package com.pelrara.sametime.awareness;

/**
 * Awareness attribute keys and related setting keys; the value is the identifier, and the trailing
 * notes give its meaning.
 */
public class AwarenessConstants{
	
	/**
	 * Values 1 to 6 are per-user client capability attributes.
	 */
	public static final int FILE_TRANSFER_SUPPORTED = 6; //Person supports File Transfer
	public static final int CAMERA_EXIST = 4; //Person has a camera
	public static final int SPEAKER_EXIST = 3; //Person has a speaker
	public static final int MIC_EXIST = 2; //Person has a microphone
	public static final int AV_ATTRIBUTES_EXIST = 1; //Person has AV Attributes
	/**
	 * Values in the 9000 range name server-side feature settings and URLs; they must stay unique
	 * within that range.
	 */
	public static final int URL_MEETING = 9028; //Meeting URL 
	public static final int URL_AV_TROUBLESHOOTING = 9027; //AV troubleshooting URL
	public static final int URL_CONNECT_HELP = 9026; //Connect help URL
	public static final int ANONYMOUS_RESOLVE_DISABLED = 9023; //Anonymous name resolution disabled
	public static final int ANONYMOUS_BROWSE_DISABLED = 9022; //Anonymous browsing disabled
	/**
	 * Keys in the 40000 range are separate from the 9000 range; keep new STEP keys here.
	 */
	public static final int STEP_CONFIG_URL = 40001;
	public static final int STEP_ENABLED = 40000;
	public static final int QUESTION_AND_ANSWER_ENABLED = 9018;// Question and Answer option
	public static final int WB_ENABLED = 9025; //Whiteboard option 
	public static final int APPSHARE_ENABLED = 9024;//Application sharing
	public static final int URL_PUSH_ENABLED = 9019; //Url push option
	public static final int SIP_GATEWAY_ENABLED = 9015;// SIP Gateway Enabled
	public static final int ANNOUNCEMENT_ENABLED = 9014;// Announcement enabled
	public static final int URL_TEST_MEETING = 9013;//Test Meeting
	public static final int URL_SCHEDULE_MEETING = 9012; //Schedule Meeting
	public static final int URL_ATTEND_MEETING = 9011; //Attend Meeting 
	public static final int SSL_ENABLED = 9010;// SSL enabled
	public static final int FILE_TRANSFER_MAX_FILE_SIZE = 9009;// File Transfer Maximum File Size
	public static final int APPSHARE_DRIVE_ENABLED = 9008;//Application Sharing Drive Enabled
	public static final int APPSHARE_HOST_ENABLED = 9007;//Application Sharing Host Enabled
	public static final int APPSHARE_VIEWER_ENABLED = 9006;//Application Sharing Viewer Enabled
	public static final int BROWSE_ENABLED = 9004;// Browsing is Enabled
	public static final int VIDEO_ENABLED = 9003;// Video Enabled
	public static final int AUDIO_ENABLED = 9002;// Audio Enabled
	public static final int MEETING_SERVICES_ENABLED = 9001;// Meeting Services enabled  

}
