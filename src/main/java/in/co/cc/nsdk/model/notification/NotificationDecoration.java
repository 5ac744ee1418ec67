/*
 * Fluent holder: newInstance, then chained setters that each return the same object; build returns
 * that object too, so setters called later still change it.
 */
package in.co.cc.nsdk.model.notification;

/**
 * Title, text and small icon of the push notifications the SDK shows. An icon resource of 0 means
 * the default icon.
 */
public class NotificationDecoration {
	private String title, text;
	/**
	 * Stays 0 until setIconRes is called with another id.
	 */
	private int iconRes = 0;

	public static NotificationDecoration newInstance() {
		return new NotificationDecoration();
	}

	public NotificationDecoration setTitle(String title) {
		this.title = title;
		return this;
	}

	public NotificationDecoration setText(String text) {
		this.text = text;
		return this;
	}

	public NotificationDecoration setIconRes(int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getIconRes() {
		return iconRes;
	}

	public NotificationDecoration build() {
		return this;
	}
}
