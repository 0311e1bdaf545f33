/*
 * Carries one list row for messages, calls or contacts. Its fields cover ids, number, body,
 * sender, read state, time, thread, search text, log and number types, pinbox and pincode data,
 * counts, scheduler id, colours and a Contact. Three booleans default to false and mark whether
 * the row is selected, whether it is an SMS, and whether a search matched its body. Apart from
 * setType, which returns the value it stores, each accessor only reads or writes one field, so
 * nothing here is checked or derived.
 */
package pk.branolia.texter.vo;

import android.database.Cursor;

import java.io.Serializable;

import pk.renredor.texter.conversation.Contact;

public class InboxVo implements Serializable{

	private String sms_id;
	private String type;
	private String messageNumber;
	private String messageContent;
	private String senderName;
	private String read;
	private String inboxTime;
	private String numberString;
	private String thread_id;
	/**
	 * This object never closes the cursor, so whoever sets it is responsible for closing it.
	 */
	private Cursor cursor;

	private String searchedString;
	private String number_id;
	private String log_type;
	private String pinbox_type;
	private String number_type;
	private String pincode;
	private String pincode_id;

	private Contact contact;
	private String smsCount;
	private String callCount;
	private String schedulerId;

	private String color;
	private String background;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setPincodeId(String pincode_id) {
		this.pincode_id = pincode_id;
	}

	/**
	 * Reads pincode_id; this getter ends in ID while its setter ends in Id.
	 */
	public String getPincodeID() {
		return pincode_id;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getSchedulerId() {
		return schedulerId;
	}

	public void setSchedulerId(String schedulerId) {
		this.schedulerId = schedulerId;
	}

	public String getCallCount() {
		return callCount;
	}

	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}

	public String getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(String smsCount) {
		this.smsCount = smsCount;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getPinboxType() {
		return pinbox_type;
	}

	public void setPinboxType(String pinbox_type) {
		this.pinbox_type = pinbox_type;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getNumberType() {
		return number_type;
	}

	public void setNumberType(String number_type) {
		this.number_type = number_type;
	}

	public String getLogType() {
		return log_type;
	}

	public void setLogType(String log_type) {
		this.log_type = log_type;
	}

	public String getNumberId() {
		return number_id;
	}

	public void setNumberId(String number_id) {
		this.number_id = number_id;
	}

	public String getSearchedString() {
		return searchedString;
	}

	public void setSearchedString(String string) {
		this.searchedString = string;
	}

	public String getThread_id() {
		return thread_id;
	}

	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}

	public String getNumberString() {
		return numberString;
	}

	public void setNumberString(String string) {
		this.numberString = string;
	}

	public String getInboxTime() {
		return inboxTime;
	}

	public void setInboxTime(String inboxTime) {
		this.inboxTime = inboxTime;
	}

	public String getSms_id() {
		return sms_id;
	}

	public void setSms_id(String sms_id) {
		this.sms_id = sms_id;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the value just assigned, so a caller can set and use the type in one expression.
	 */
	public String setType(String type) {
		return this.type = type;
	}

	public String getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(String messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * Returns the raw String read value, not a boolean.
	 */
	public String isRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
	
	/**
	 * Package-private and false until setSelected(true) is called.
	 */
	boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Set through setSMSflag and read through isSMS; it stays false unless a caller marks the row
	 * as an SMS.
	 */
	boolean isSms = false;
	
	public boolean isSMS() {
		return isSms;
	}

	public void setSMSflag(boolean param) {
		this.isSms = param;
	}
	
	/**
	 * Read through isBodySearched; false means no body match was recorded.
	 */
	boolean flagBodySearch = false;
	
	public boolean isBodySearched() {
		return flagBodySearch;
	}

	public void setBodySearch(boolean param) {
		this.flagBodySearch = param;
	}
	
	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contactID) {
		this.contact_id = contactID;
	}
	private String contact_id;
}
