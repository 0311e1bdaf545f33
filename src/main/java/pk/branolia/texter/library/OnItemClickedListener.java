package pk.branolia.texter.library;

/**
 * When an item is clicked call the specified method
 */
public interface OnItemClickedListener {

	/**
	 * Called when an item is clicked
	 * 
	 * @param position
	 *            The item that was clicked
	 */
	public void onItemClicked(int position);

}
