/*
 * Runs on the IntentService worker thread. It takes the map from the AUDIO_CACHE extra, writes it
 * with AudioCacheMap.write to the FILENAME file in private mode, and broadcasts the outcome with
 * the same file name so the sender can match it.
 */
package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map AUDIO_CACHE to the app-private file FILENAME and answers with a SAVED or
 * an ERROR broadcast.
 */
public class AudioCacheSaver extends IntentService {
	
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(
				"com.mivorio.dev315366.app301216.extra.AUDIO_CACHE");
		String action = "com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.SAVED";
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					openFileOutput(fileName, Context.MODE_PRIVATE)));
			try {
				// A missing extra leaves map null, so this call throws inside the try and the
				// outcome is reported as ERROR.
				map.write(out);
			}
			finally {
				out.close();
			}
		}
		catch (IOException | RuntimeException e) {
			e.printStackTrace();
			action = "com.mivorio.dev315366.app301216.AudioCacheSaver.broadcast.ERROR";
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
