// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): a place to share to, and what
// is shared. share() sends nothing; ShareSDK records it.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	protected final Context context;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/**
	 * The library's share hands the content to the platform and reports through an action
	 * listener; this stub has no listener and only records the name and params.
	 */
	public void share(ShareParams params) {
		ShareSDK.record(getName(), params);
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imagePath;
		private String imageUrl;
		private String url;
		private int shareType;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
