/*
 * Carries one message as the web service describes it, in public fields named like the service's
 * own, plus a few accessors.
 */
package com.torribex.smoothtext.entities;

/**
 * A text message of the terminal or safety inbox, received or sent, with the fields the web
 * service answers for it.
 */
public class BEMessage {

	public int MessageId;
	public String MessageExternalId;
	/**
	 * Kept as text; SentMessagesActivity sorts by this string directly.
	 */
	public String DateTimeSent;
	public String TimezoneSent;
	public boolean HasReply;
	public boolean IsAReply;
	public boolean IsStarred;
	public boolean IsDeleted;
	public boolean IsRead;
	public boolean IsAcknowledged;
	public String Message;
	public int UserFromSmoothComId;
	public String UserFromName;
	public String UserFromSurname;
	public String UserRoleDescription;
	public boolean IsForTerminal;
	public boolean IsForSafety;

	public BEMessage() {
	}

	/**
	 * Fills what a message shows. MessageId stays 0, MessageExternalId stays null, and HasReply,
	 * IsAReply, IsStarred, IsDeleted and IsAcknowledged stay false.
	 */
	public BEMessage(String dateTimeSent, String timezoneSent, boolean isRead, String message, String userFromName,
			String userFromSurname, String userRoleDescription, boolean isForTerminal, boolean isForSafety) {
		DateTimeSent = dateTimeSent;
		TimezoneSent = timezoneSent;
		IsRead = isRead;
		Message = message;
		UserFromName = userFromName;
		UserFromSurname = userFromSurname;
		UserRoleDescription = userRoleDescription;
		IsForTerminal = isForTerminal;
		IsForSafety = isForSafety;
	}

	public int getMessageId() {
		return MessageId;
	}

	public String getUserFromSurname() {
		return UserFromSurname;
	}

	/**
	 * Lets a screen mark the cached copy at once, before the server confirms it, as
	 * ViewMessageActivityTest shows.
	 */
	public void setIsAcknowledged(boolean isAcknowledged) {
		IsAcknowledged = isAcknowledged;
	}
}
