package pk.branolia.texter.vo;

/**
 * One private box (pinbox_settings row).
 */
public class PinboxSettingsVo {

	private String pinCode;
	private String p_email;
	private String notificationShow;
	private String notificationRingtone;
	private String pinboxType;

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setP_email(String p_email) {
		this.p_email = p_email;
	}

	public void setNotificationShow(String notificationShow) {
		this.notificationShow = notificationShow;
	}

	public void setNotificationRingtone(String notificationRingtone) {
		this.notificationRingtone = notificationRingtone;
	}

	public void setPinboxType(String pinboxType) {
		this.pinboxType = pinboxType;
	}

}
