/*
 * Holds one CacheItem per URL and turns the whole map into bytes and back. write and read define
 * the file layout that AudioCacheSaver and AudioCacheLoader use, and writeToParcel and CREATOR
 * reuse the same bytes to carry the map in intents. Setters create an entry on first use through
 * entry, and only setStatus notifies the listener.
 */
package com.mivorio.dev315366.app301216;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache map: url to CacheItem. It travels in intents to and from the saver and loader,
 * which store it in a file. The listener stays behind. Its methods are synchronized, because the
 * sync tasks use it from worker threads.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	/** An inert map: its setters change nothing. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	
	/**
	 * read rejects any other number, so a change to the layout that write produces needs a new
	 * value here.
	 */
	private static final int VERSION = 1;
	
	/**
	 * LinkedHashMap keeps insertion order, so write stores the entries in the order they were
	 * first touched and read restores that order.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	/**
	 * The listener is not part of write, so a map that comes from a parcel or a file has no
	 * listener until setListener is called.
	 */
	private CacheListener listener;
	
	public AudioCacheMap() {
	}
	
	/** The entry of url, created when missing. EMPTY hands out a throwaway entry. */
	private CacheItem entry(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			if (this != EMPTY) {
				items.put(url, item);
			}
		}
		return item;
	}
	
	@Override
	public synchronized void setListener(CacheListener listener) {
		if (this != EMPTY) {
			this.listener = listener;
		}
	}
	
	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// A missing URL gets CacheItem.empty() and is not added, so reads never grow the map and
		// contains still reports false.
		return item != null ? item : CacheItem.empty();
	}
	
	@Override
	public synchronized boolean contains(String url) {
		return items.containsKey(url);
	}
	
	@Override
	public synchronized void setDownloaded(String url, boolean downloaded) {
		entry(url).downloaded = downloaded;
	}
	
	@Override
	public synchronized boolean isCached(String url) {
		return getItem(url).downloaded;
	}
	
	@Override
	public synchronized CacheState getStatus(String url) {
		return getItem(url).state;
	}
	
	@Override
	public synchronized void setStatus(String url, CacheState status) {
		// The listener is told after the entry changes and inside the lock, so it sees the new
		// status.
		entry(url).state = status;
		if (listener != null) {
			listener.onStatusChanged(url, status);
		}
	}
	
	@Override
	public synchronized void setProgress(String url, int progress) {
		entry(url).progress = progress;
	}
	
	@Override
	public synchronized void setProgressStatus(String url, int progress, CacheState status) {
		// Progress is stored before setStatus runs, so a listener that reacts to the status
		// already sees the new progress.
		entry(url).progress = progress;
		setStatus(url, status);
	}
	
	@Override
	public synchronized String getLocalPath(String url) {
		return getItem(url).localPath;
	}
	
	@Override
	public synchronized void setLocalPath(String url, String path) {
		// A null path is kept as an empty string because write stores it with writeUTF, which
		// cannot take null.
		entry(url).localPath = path != null ? path : "";
	}
	
	/**
	 * A file name that is the same for the same URL and safe on any file system: the URL's hash
	 * before the name guessed from it.
	 */
	@Override
	public String getFileName(String url) {
		// For example, a URL ending in /ep1.mp3 gives its hash in hex, an underscore, then
		// ep1.mp3. Two URLs with the same last segment differ in the hash part unless their hash
		// codes collide.
		return Integer.toHexString(url.hashCode()) + "_" + URLUtil.guessFileName(url, null, null);
	}
	
	@Override
	public String makeLocalPath(String url) {
		return getCacheDirPath() + getFileName(url);
	}
	
	/** The app's own directory on external storage, so no context is needed. */
	@Override
	public String getCacheDirPath() {
		return FileUtils.appendSeparator(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev315366.app301216/cache/audio").getPath());
	}
	
	/** Writes the entries as the saver stores them: a version, the count, then each entry. */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeBoolean(item.downloaded);
			// The state is stored by its enum name, so renaming a CacheState constant makes older
			// files fail to load.
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeUTF(item.localPath);
		}
	}
	
	/** Reads what write stored. */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		if (in.readInt() != VERSION) {
			throw new IOException("Unknown cache file version");
		}
		AudioCacheMap map = new AudioCacheMap();
		// Exactly n entries are read, and a count of 0 or less gives an empty map.
		for (int n = in.readInt(); n > 0; n--) {
			CacheItem item = map.entry(in.readUTF());
			item.downloaded = in.readBoolean();
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.localPath = in.readUTF();
		}
		return map;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/** The parcel holds the bytes that write makes. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// A DataOutputStream over a byte array throws no IOException, so the checked exception
			// is only wrapped as an unchecked one.
			write(new DataOutputStream(bytes));
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}
	
	/** Always makes a new map, never EMPTY, so a received map can take a listener. */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			try {
				// Bytes that read rejects make createFromParcel throw IllegalStateException
				// instead of returning null.
				return read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
			}
			catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		
		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
