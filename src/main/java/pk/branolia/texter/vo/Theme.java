package pk.branolia.texter.vo;

/**
 * One app theme in the theme slider: its title ("Light", "Dark"), "Free" or paid, its preview
 * drawable and its like count as text.
 */
public class Theme {

	private String title;
	private String isPaid;
	private int image;
	private String likes;

	public Theme(String title, String isPaid, int image, String likes) {
		this.title = title;
		this.isPaid = isPaid;
		this.image = image;
		this.likes = likes;
	}

	public String getTitle() {
		return title;
	}

	public String getIsPaid() {
		return isPaid;
	}

	public int getImage() {
		return image;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

}
