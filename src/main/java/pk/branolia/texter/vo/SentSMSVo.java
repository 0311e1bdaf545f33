package pk.branolia.texter.vo;

/**
 * One send of a scheduled message (s_message_sent), with its recipients and delivery status.
 */
public class SentSMSVo {

	private String message_id;
	private String delivery_status;
	private String contact_id;
	private String contact;
	private String sms;
	private String repeat;
	private String sent_on;

	public SentSMSVo() {
	}

	public SentSMSVo(String message_id, String delivery_status, String contact_id, String contact,
			String sms, String repeat, String sent_on) {
		this.message_id = message_id;
		this.delivery_status = delivery_status;
		this.contact_id = contact_id;
		this.contact = contact;
		this.sms = sms;
		this.repeat = repeat;
		this.sent_on = sent_on;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getDelivery_status() {
		return delivery_status;
	}

	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getSent_on() {
		return sent_on;
	}

	public void setSent_on(String sent_on) {
		this.sent_on = sent_on;
	}

}
