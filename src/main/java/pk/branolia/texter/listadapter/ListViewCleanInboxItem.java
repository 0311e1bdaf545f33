/*
 * Holds the texts one cleaner option row shows, plus a selected flag. The texts are fixed when the
 * item is built, and only selected can change afterwards.
 */
package pk.branolia.texter.listadapter;

/**
 * One option row of the inbox cleaner: title, hint line, the count badge of the last scan
 * (for example "[12]", or "") and the day text of the "older than" row.
 */
public class ListViewCleanInboxItem {

	private String title;
	private String subTitle;
	private String count;
	private String daString;
	private boolean selected;

	/**
	 * Values are stored as passed, with no checks, so a null stays null.
	 */
	public ListViewCleanInboxItem(String title, String subTitle, String count, String daString) {
		this.title = title;
		this.subTitle = subTitle;
		this.count = count;
		this.daString = daString;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getCount() {
		return count;
	}

	public String getDaString() {
		return daString;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
