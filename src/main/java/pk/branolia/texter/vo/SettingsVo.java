package pk.branolia.texter.vo;

/**
 * The settings row as text: the PIN, its recovery e-mail, whether the PIN is on ("true"/"false")
 * and whether the paid version is unlocked ("true"/"false").
 */
public class SettingsVo {

	private String pin;
	private String pin_recovery_email;
	private String pinEnabled;
	private String paid;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPin_recovery_email() {
		return pin_recovery_email;
	}

	public void setPin_recovery_email(String pin_recovery_email) {
		this.pin_recovery_email = pin_recovery_email;
	}

	public String getPinEnabled() {
		return pinEnabled;
	}

	public void setPinEnabled(String pinEnabled) {
		this.pinEnabled = pinEnabled;
	}

	public String getPaid() {
		return paid;
	}

	public void setPaid(String paid) {
		this.paid = paid;
	}

}
