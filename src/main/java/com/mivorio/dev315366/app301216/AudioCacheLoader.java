/*
 * Runs on the IntentService worker thread, one intent at a time. The FILENAME extra names the
 * file, AudioCacheMap.read parses it, and the result broadcast carries the same name back so that
 * a listener can tell which file it concerns.
 */
package com.mivorio.dev315366.app301216;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app-private file FILENAME and answers with a LOADED broadcast that
 * carries it, or with ERROR. A file that does not exist yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev315366.app301216.extra.FILENAME");
		AudioCacheMap map;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				// A wrong version number or a truncated file throws IOException, and an unknown
				// state name throws a RuntimeException from valueOf.
				map = AudioCacheMap.read(in);
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			// This clause is caught before the general IOException one, of which
			// FileNotFoundException is a subclass, so a missing file loads as empty instead of as
			// ERROR.
			map = new AudioCacheMap();
		}
		catch (IOException | RuntimeException e) {
			// Any other failure sends ERROR with no map extra.
			e.printStackTrace();
			map = null;
		}
		Intent result = new Intent(map != null
				? "com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.LOADED"
				: "com.mivorio.dev315366.app301216.AudioCacheLoader.broadcast.ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.mivorio.dev315366.app301216.extra.FILENAME", fileName);
		if (map != null) {
			result.putExtra("com.mivorio.dev315366.app301216.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(result);
	}
}
