/*
 * Holds one backup's descriptive fields as strings: id, path, type, name, conversation and message
 * counts, and date. compareTo orders instances by date text in reverse.
 */
package pk.branolia.texter.vo;

public class BackupVo implements Comparable<BackupVo> {

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	private String backupId;
	private String backupPath;
	private String backupType;
	private String backupName;
	private String conversationCount;
	private String messageCount;
	private String backupDate;

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public void setbackupName(String name) {
		this.backupName = name;
	}

	public String getBackupName() {
		return backupName;
	}

	public void setconversationCount(String count) {
		this.conversationCount = count;
	}

	public String getConversationCount() {
		return conversationCount;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String count) {
		this.messageCount = count;
	}

	public String getBackupDate() {
		return backupDate;
	}

	/**
	 * Stores the given value as the backup date, whatever the parameter is called.
	 */
	public void setBackupDate(String contactID) {
		this.backupDate = contactID;
	}

	public void setBackupId(String id) {
		this.backupId = id;
	}

	public String getBackupId() {
		return backupId;
	}


	@Override
	public int compareTo(BackupVo another) {
		// Comparing another's date to this one reverses String order. If this date is "A" and
		// another's is "B", the result is positive, so this sorts after. A null date on either
		// side returns 0, treating the pair as equal.
		if (getBackupDate() != null && another.getBackupDate() != null) {
			return another.getBackupDate().compareTo(getBackupDate());
		} else {
			return 0;
		}

	}

}
