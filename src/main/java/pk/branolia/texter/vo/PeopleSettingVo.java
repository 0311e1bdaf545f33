/*
 * Holds per-thread display settings: a thread id, a notification-mute flag, a colour index and a
 * background string. A new instance starts unmuted, with colour index 0 and a null id and
 * background.
 */
package pk.branolia.texter.vo;

public class PeopleSettingVo {

	private String thread_id;
	private boolean muteNotification;
	private int colorIndex;
	private String background;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getThreadId() {
		return thread_id;
	}

	public void setThreadId(String number) {
		this.thread_id = number;
	}

	public boolean isNotificationMute() {
		return muteNotification;
	}

	public void setNotificationMute(boolean state) {
		this.muteNotification = state;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int nextColorIndex) {
		this.colorIndex = nextColorIndex;
	}

}
