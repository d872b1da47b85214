/*
 * AsyncTask that deletes the given paths on a worker thread and reports one combined result on the
 * UI thread.
 */
package com.mivorio.dev315366.app301216;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes cached files in the background and hands the result to its callback.
 */
final class DeleteCacheTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;
	
	DeleteCacheTask(DeleteCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			// A file that is already gone counts as deleted. One failure makes the result false,
			// but the remaining paths are still tried.
			deleted &= file.delete() || !file.exists();
		}
		return deleted;
	}
	
	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
