/*
 * Launches DownloadActivity with download settings gathered through a fluent builder. The setters
 * fill the builder's fields, and build wraps the builder itself. start then copies each field into
 * an Intent extra and starts the activity from the builder's Context.
 */
package com.game.sdk.util.update;

import android.content.Context;
import android.content.Intent;

public class DownloadStarter {

	/**
	 * This is the builder itself, not a copy, so setters called after build still change what
	 * start sends.
	 */
	private DownloadConfigBuilder params;

	private DownloadStarter(DownloadConfigBuilder params) {
		this.params = params;
	}

	/**
	 * Each field travels under a fixed extra key that the receiving side must read by the same
	 * name. Unset strings arrive as null and force arrives as false.
	 */
	public void start() {
		Intent intent = new Intent(params.context, DownloadActivity.class);

		intent.putExtra("extra_download_app_name", params.appName);
		intent.putExtra("extra_url", params.url);
		intent.putExtra("extra_title", params.title);
		intent.putExtra("extra_message", params.message);
		intent.putExtra("extra_download_description",
				params.description);
		intent.putExtra("extra_force", params.force);

		params.context.startActivity(intent);
	}

	public static class DownloadConfigBuilder {
		private String url;
		private String title;
		private String message;
		private Context context;
		private String description;
		private String appName;
		private boolean force;

		public DownloadConfigBuilder(Context context) {
			this.context = context;
		}

		public DownloadConfigBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public DownloadConfigBuilder setAppName(String appName) {
			this.appName = appName;
			return this;
		}

		public DownloadConfigBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public DownloadConfigBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public DownloadConfigBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DownloadConfigBuilder setForce(boolean force) {
			this.force = force;
			return this;
		}

		public DownloadStarter build() {
			return new DownloadStarter(this);
		}
	}
}
