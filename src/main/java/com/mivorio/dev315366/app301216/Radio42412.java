/*
 * Shows one radio playlist as a list screen and drives the app's audio service from it. The
 * playlist comes either straight from resource arrays or from the playlist manager service. That
 * service loads a saved JSON copy or expands the arrays, and answers with broadcasts that
 * Radio42412$PlaylistManagerReceiver handles. Playback runs in AudioService: onStart binds to it
 * and registers the receivers, while buttons and menus send it intents built from the actions it
 * reports. Its broadcasts come back through Radio42412$AudioServiceReceiver, and onStop undoes the
 * binding and registrations. Shuffle and repeat modes stored in shared preferences take precedence
 * over those of any playlist.
 */
package com.mivorio.dev315366.app301216;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio42412 extends SherlockListActivity implements View.OnClickListener {
	static boolean useSharedTitle = true;
	private static ActionBarStyler themeStyler = new ActionBarStyler();
	
	/**
	 * -1 means not yet looked up; onCreate resolves it once through ActionBarHelper, and it is
	 * then used for the theme and the share fallback title.
	 */
	int themeId = -1;
	/**
	 * Saved list scroll state, held from onRestoreInstanceState until onResume applies it and
	 * clears it so it is applied only once.
	 */
	private Parcelable listState;
	private PlayerType sourceType = PlayerType.STREAM;
	private View trackInfoView;
	/**
	 * Track whose info dialog is being prepared; saved in the bundle as GettingTrackInfo so a
	 * recreated activity knows a lookup was under way.
	 */
	AudioItem pendingTrack;
	/**
	 * The running metadata lookup, kept so it can be cancelled in onDestroy or when its progress
	 * dialog is cancelled.
	 */
	AudioLoadTask infoTask;
	private Toast toast = null;
	/**
	 * Together with bindRequested, guards against a second bindService call; onStop clears both
	 * after unbinding.
	 */
	boolean boundToService = false;
	private boolean bindRequested = false;
	private boolean retainingConfig;
	/**
	 * These three flags gate both the context menu entries and the handlers in
	 * onContextItemSelected for setting a track as a system sound.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	boolean cacheEnabled;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	/**
	 * When true, the next refreshList may start track 0; refreshList clears it after one use.
	 */
	boolean pendingStart;
	/*
	 * True while the track info dialog is showing.
	 */
	boolean showingTrackInfo;
	/**
	 * Posts track-info result and error runnables from onPrepareDialog back onto the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	SeekBar seekBar;
	TextView currentTimeView;
	boolean needRefresh = false;
	/**
	 * Scroll offset of the track info dialog, saved across recreation and reset through
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private MenuItem refreshItem;
	/**
	 * Records that the progress spinner was requested before the options menu created refreshItem;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh menu entry is kept; set only for playlists the manager can expand.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	Playlist playlist;
	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * True when the playlist can be expanded by the playlist manager.
	 */
	private boolean playlistExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	String statusText;
	AudioCacheStore taskMonitor;
	private RadioCacheRefreshTask listTask;
	AudioService audioService;
	private Radio42412$AudioServiceReceiver audioReceiver;
	private Radio42412$SetRingtoneReceiver ringtoneReceiver;
	private Radio42412$PlaylistManagerReceiver playlistReceiver;
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	
	AudioCacheService cacheService;
	
	/**
	 * Blinks the elapsed time while playback is paused; started by pauseTicker and stopped by
	 * resetTicker.
	 */
	ProgressTimer tickerHelper = new ProgressTimer(new BlinkRunnable4(this));
	/**
	 * Posted on the time view every second by refreshPlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);
	
	/**
	 * This is the rotation of this Activity's default Display when it was created.
	 */
	private int rotation = -1;

	/**
	 * Used by the audio receiver to turn POSITION_CHANGED positions into display text.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts only, then appends the URI
	 * when the item asks for it to be shared. For example, title Song, artist A, no album and year
	 * 1999 give "Song (A, 1999)". With no title only the URI is used, and a null item gives empty
	 * text; the result is always wrapped in the listening_to string.
	 */
	private String getListeningToText(AudioItem item) {
		final String title;
		String text = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = title;
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				// The URI is appended only on the titled path; an untitled item already uses its
				// URI as the whole text.
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		}
		String result = getString(R.string.listening_to, text);
		return result;
	}

	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index, and not a live
	 * stream. A ringtone additionally needs a device with telephony. The work is then handed to
	 * SetRingtoneService with the item, the playlist's asset folder and the sound type. Each
	 * failure is reported with a long toast.
	 */
	private void setAsSound(final int position, final int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				AudioItem track = null;
				if (this.playlist.isValidIndex(position)) {
					track = this.playlist.getItem(position);
				}
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();						
					} else if (this.isCdmaDevice() || type != RingtoneManager.TYPE_RINGTONE) {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAssetFolder());
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the age limit is passed
	 * through unchanged, 86400000 ms (24 hours) from onCreate and onRestart, or 0 from onCreate
	 * when track info state was restored.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent i = new Intent("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.LOAD", null, this, Radio42412_PlaylistManager.class);
		i.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42412_playlist.json");
		i.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(i);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
	 * its adapter across reloads. It then restores the scroll position written by
	 * saveListPosition. A null listView makes the whole call a no-op.
	 */
	private void refreshList(final ListView listView) {
		if (listView != null) {
			final PlaylistAdapter adapter;
			if (this.getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio42412);
				this.setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Keys and the getPreferences file match saveListPosition; a first run reads 0 and
				// 0, the top of the list.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// pendingStart is used once and cleared whatever the outcome. Track 0 starts only when
			// the service is idle, or paused on a different playlist, so a running track from this
			// playlist is not restarted.
			if (this.pendingStart && this.playlist != null && this.audioService != null) {
				final boolean isSamePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
					this.playTrack(0);
				}
				this.pendingStart = false;
			}
		}
	}

	/**
	 * Static bridge so the receivers can reach the private refreshList.
	 */
	static void updateList(Radio42412 radio, ListView listView) {
		radio.refreshList(listView);
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's, which may be different
	 * objects, then stores it under PLAYLIST_MODE so getPlaylistMode returns it from now on. The
	 * options menu passes a null tip and so shows no toast.
	 */
	private void setPlayMode(PlaylistMode mode, String tip) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		Playlist currentPlaylist = null;
		if (this.audioService != null) {
			currentPlaylist = this.audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}
		final SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor prefsEd = preferences.edit();
			if (prefsEd != null) {
				prefsEd.putString("PLAYLIST_MODE", mode.name());
				prefsEd.commit();
			}
		}
		if (tip != null && tip.length() > 0) {
			this.showToast(tip);
		}
	}

	/**
	 * Same pattern as setPlayMode, except the service is told through its own setRepeatMode
	 * instead of through its playlist; the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String tip) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		final SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor prefsEd = preferences.edit();
			if (prefsEd != null) {
				prefsEd.putString("REPEAT_MODE", mode.name());
				prefsEd.commit();
			}
		}
		if (tip != null && tip.length() > 0) {
			this.showToast(tip);
		}
	}

	/**
	 * One Toast is reused, so repeated taps replace the shown text instead of queueing a toast per
	 * tap.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this playlist. For
	 * example, when the service is playing another playlist, play stays visible here. Both buttons
	 * are looked up once and cached.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		final boolean isPlaying = playing && this.isPlayingThisPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fixed to false; callers in the receivers discard the result.
	 */
	static boolean isSeekBarEnabled() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
	 * service's local path for it.
	 */
	static boolean isTrackCached(Radio42412 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Requires the list adapter to be set, because the track is read from the adapter at the given
	 * index. The playlist is pushed to the service with autoplay off, and then a play intent
	 * carries TRACK_INDEX. If not yet bound, binding starts here; otherwise the UI is refreshed at
	 * once.
	 */
	private void playTrack(final int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		final AudioItem track = (AudioItem)this.getListAdapter().getItem(index);
		if (track != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.syncPlaylist();
			this.audioService.setAutoPlay(false);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Dropping the cached title view makes refreshPlaybackUi, which writes the title only
			// while this field is null, show the new track's text.
			this.trackTitleView = null;
			if (!this.boundToService) {
				this.bindRequested = true;
				this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.refreshPlaybackUi();
			}
		}
	}

	/**
	 * Before handing a reloaded playlist to the service, carries the service's position over into
	 * it. If the service holds a different playlist that does not match, the method returns and
	 * the service keeps its own. If the service holds none, it simply receives this one.
	 */
	static void syncServicePlaylist(Radio42412 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			Playlist current = radio.audioService.getPlaylist();
			if (current != null) {
				Playlist.isDebugEnabled();
				// Compared with the activity's field, not the parameter; both callers pass that
				// field. When the service already has this very playlist, no index needs moving.
				if (!current.isEqualTo(radio.playlist)) {
					if (!current.matches(playlist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's playlist index is trusted only if it still points at the
					// service's current item. Otherwise the item is searched in the new playlist,
					// first as an item and then by URI. For example, an item found at position 5
					// gives index 5.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 (item not found, or no current item) leaves the new
					// playlist's own current index as it was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copied even when no index was moved, so the list rows show the service's play
				// state.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.syncPlaylist();
		}
	}

	static void showPlayingButtons(Radio42412 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * The time view is looked up once and cached; onStop does not clear this cache.
	 */
	private void setCurrentTime(final String currentTime) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Fixed to true; the receivers call it and discard the result.
	 */
	static boolean isElapsedTimeEnabled() {
		return true;
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(final int type) {
		final String s;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			s = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			s = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			s = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return s;
	}

	/**
	 * statusText is stored even when no title view exists. It is saved in the bundle and compared
	 * with the no_track string by the receivers.
	 */
	private void setTrackTitle(final String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Fixed to true; the receiver calls it and discards the result.
	 */
	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	static AudioItem clearPendingTrack(Radio42412 radio) {
		radio.pendingTrack = null;
		return null;
	}

	/**
	 * Fixed to false; the receivers call it and discard the result.
	 */
	static boolean isAudioCacheEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio42412 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Last fallback of getRepeatMode when neither preferences nor any playlist supply a mode.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static AudioLoadTask clearInfoTask(Radio42412 radio) {
		radio.infoTask = null;
		return null;
	}

	/**
	 * Builds a playlist with path, modes and owner but no tracks and registers it with the
	 * manager. The manager is then asked to fill it from the resource arrays and save it to the
	 * JSON file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the
	 * builder returns null, the current playlist is redrawn and a toast explains.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio42412_PlaylistManager.class);
		final Playlist p = new PlaylistBuilder(this)
			.setPath("Radio42412/radio_playlist_301216_315366_42412")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (p != null) {
			Radio42412_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42412_track_files);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42412_track_titles);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42412_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42412_track_types);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42412_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}
	}

	/**
	 * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
	 * playlist's, the service's, and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		final String stored = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// A stored name that is no longer a PlaylistMode constant makes valueOf throw.
		PlaylistMode mode = stored != null ? PlaylistMode.valueOf(stored) : null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the playlist's, the service
	 * playlist's, and the default.
	 */
	final RepeatMode getRepeatMode() {
		final String stored = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
		// As with the playlist mode, an unknown stored name makes valueOf throw.
		RepeatMode mode = stored != null ? RepeatMode.valueOf(stored) : null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null && this.audioService.getPlaylist() != null) {
				mode = this.audioService.getPlaylist().getRepeatMode();
			} else {
				mode = getDefaultRepeatMode();
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset. For example, row 3 scrolled 20 px under
	 * the top edge saves listIndex 3 and listTop -20, which refreshList restores with
	 * setSelectionFromTop. It also records the playlist's play state and current index. Uses
	 * getPreferences, separate from the AudioActivity file that holds the modes.
	 */
	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View firstItem = this.getListView().getChildAt(0);
		int top = 0;
		if (firstItem != null) {
			top = firstItem.getTop();
		}
		SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlaybackState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showTrackTitle(Radio42412 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void showCurrentTime(Radio42412 radio, String time) {
		radio.setCurrentTime(time);
	}

	/**
	 * False whenever the service or the playlist is null, which is why callers can test this alone
	 * before using audioService.
	 */
	final boolean isPlayingThisPlaylist() {
		return (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()));
	}

	/**
	 * Does nothing until the time view has been looked up. Forcing it visible matters because
	 * blinking may have left it hidden.
	 */
	static void resetTicker(Radio42412 radio) {
		if (radio.tickerHelper != null && radio.currentTimeView != null) {
			radio.tickerHelper.stopBlinking();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True for any phone type other than PHONE_TYPE_NONE, and also when no TelephonyManager is
	 * returned.
	 */
	private boolean isCdmaDevice() {
		boolean isCdmaDevice = true;
		TelephonyManager telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isCdmaDevice = false;
			}
		}
		return isCdmaDevice;
	}

	/**
	 * Text is chosen in order: the service's now-playing text (unless it is no_track) plus the
	 * item's URI when it should be shared; otherwise the playlist's current item through
	 * getListeningToText; otherwise the activity title. It is sent as plain-text ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String title = this.audioService.getNowPlayingText();
			if (title != null &&
					title.length() > 0 &&
					!title.equals(this.getString(R.string.no_track))) {
				trackInfo = this.getString(R.string.listening_to, title);
			}
			AudioItem itemInfo = this.audioService.getCurrentItem();
			if (itemInfo != null &&
					itemInfo.shouldShareUri()) {
				if (trackInfo.length() > 0) {
					trackInfo += " ";
				}
				trackInfo += itemInfo.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			AudioItem track = this.playlist.getCurrentItem();
			trackInfo = getListeningToText(track);
		}
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refreshItem, so the request is remembered in
	 * progressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	static void resetPosition(Radio42412 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setCurrentTime("0:00");
	}

	/**
	 * Also clears the deferred request, so a menu built later does not show a spinner for work
	 * that has already finished.
	 */
	final void hideProgressIndicator() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressWhenReady = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. A position of -1 is shown as 0:00. The
	 * updater is removed before being posted 1000 ms ahead, so repeated calls keep a single
	 * pending update instead of stacking them.
	 */
	final void refreshPlaybackUi() {
		if (this.audioService != null && this.isPlayingThisPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				int position = this.audioService.getPosition();
				if (position != -1) {
					this.setCurrentTime(TimeFormatter.format(position));
				} else {
					this.setCurrentTime("0:00");
				}
				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					this.currentTimeView.removeCallbacks(this.positionUpdater);
					this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				this.setCurrentTime("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * The manager saves the playlist registered through setCurrentPlaylist, so the registration
	 * must come before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.action.SAVE", null, this, Radio42412_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42412_playlist.json");
		Radio42412_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * Starts the blinking time display; resetTicker stops it.
	 */
	static void pauseTicker(Radio42412 radio) {
		if (radio.tickerHelper != null) {
			radio.tickerHelper.startBlinking();
		}
	}

	static void playFirstTrack(Radio42412 radio) {
		radio.playTrack(0);
	}

	static boolean clearPendingStart(Radio42412 radio) {
		radio.pendingStart = false;
		return false;
	}

	static AudioCacheStore clearTaskMonitor(Radio42412 radio) {
		radio.taskMonitor = null;
		return null;
	}

	/**
	 * Passes straight through; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		final Context context = this;
		ActivityTracker.onBackPressed(context);
		super.onBackPressed();
	}
	
	/**
	 * Play sends the playlist's current index (0 without a playlist) with PLAYER_TYPE 3. Prev and
	 * next go through the service only when it holds this playlist; otherwise they just move the
	 * playlist cursor and redraw the list. Shuffle toggles between two modes, and repeat cycles
	 * OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// The playlist is handed over before the play intent, so the service plays
					// from this playlist and not from whatever it held.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.syncPlaylist();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", (this.playlist != null ? this.playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				if (this.isPlayingThisPlaylist()) {
					final Intent intent = new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					final Intent i = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
					this.startService(i);
				} else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode shuffle = getPlaylistMode();
				if (shuffle == PlaylistMode.SEQUENTIAL) {
					this.setPlayMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					this.setPlayMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
	 * the action; unknown groups go to the superclass. Groups 16 and 17 act only when the row is
	 * the current track of the service's playlist. Items with id -1 are passed on unhandled.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		final int position = item.getItemId();
		if (position != -1) {
			final int index = position + this.listOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (this.ringtoneEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmEnabled) {
					this.setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				Intent intent = null;
				if (this.shareEnabled) {
					if (this.playlist != null) {
						final AudioItem track = this.playlist.getItem(index);
						if (track != null) {
							final String s = getListeningToText(track);
							String trackInfo = s;
							if (s.length() == 0) {
								trackInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			}
			case 6: {
				if (this.playlist != null) {
					final AudioItem track = this.playlist.getItem(index);
					if (track != null) {
						track.getTrackType().isLiveStream();
						this.pendingTrack = track;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the lookup
						// for pendingTrack.
						this.showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (this.playlist != null) {
					final AudioItem track = this.playlist.getItem(index);
					// Downloads are offered only for downloadable tracks that are not live
					// streams. A bound cache service is called directly; otherwise an intent
					// starts the cache service with the same AUTOPLAY choice.
					if (track != null && track.isDownloadable()) {
						if (!track.getTrackType().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.startDownload(track.getUri(), false, true);
							} else {
								final Intent i = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								i.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
								this.startService(i);
							}
						}
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem track = this.playlist.getItem(index);
					if (track != null && track.isDownloadable()) {
						if (!track.getTrackType().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.startDownload(track.getUri(), false, false);
							} else {
								final Intent i = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								i.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
								this.startService(i);
							}
						}
					}
				}
				break;
			}
			// Needs the bound cache service; without it the cancel request is dropped.
			case 13: {
				if (this.playlist != null && this.cacheService != null) {
					final AudioItem track = this.playlist.getItem(index);
					if (track != null) {
						this.cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			}
			case 14: {
				this.playTrack(index);
				break;
			}
			case 15: {
				this.playTrack(index);
				break;
			}
			case 16: {
				if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
					this.audioService.syncPlaylist();
					this.audioService.setAutoPlay(false);
					final Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
				break;
			}
			case 17: {
				if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
					this.audioService.syncPlaylist();
					this.audioService.setAutoPlay(false);
					final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
				break;
			}
			// For the service's current track, the service forgets the track and the cached
			// progress is reset to 0. For any other row only the cached progress is reset. The
			// list is redrawn only when something changed.
			case 18: {
				boolean changedList = false;
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.syncPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.clearCurrentTrack();
						if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
						}
						changedList = true;
					} else if (this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
						changedList = true;
					}
				}
				if (changedList) {
					final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19: {
				if (this.playlist != null) {
					final AudioItem track = this.playlist.getItem(index);
					if (track != null) {
						if (this.cacheService != null) {
							this.cacheService.deleteCached(track.getUri());
						} else {
							final Intent i = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
							this.startService(i);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and restores saved dialog and
	 * progress state. It then picks the playlist source. If the manager is idle, an expandable
	 * playlist is loaded from its saved copy, and any other playlist is built from the arrays and
	 * shown at once. If the manager is busy its broadcast will deliver the playlist, and a running
	 * expansion shows the spinner.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			final View view = stub.inflate();
			if (view != null) {
				final TextView trackDisplay = (TextView)view.findViewById(R.id.track_title);
				if (trackDisplay != null) {
					try {
						// If the colour cannot be parsed, the title keeps its default colour.
						trackDisplay.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// keep the default text colour
					}
				}
			} else {
				// When nothing is inflated, the stub is hidden instead.
				stub.setVisibility(View.GONE);
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(this.backgroundImage, this.getResources(), R.drawable.radio42412_background_image);
		}
		View background = this.findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}
		boolean cancelExistingLookup = false;
		if (bundle != null) {
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.pendingTrack = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			// When the track info dialog was showing or a lookup was pending, the saved playlist
			// is loaded with a max age of 0 instead of 24 hours.
			cancelExistingLookup = this.showingTrackInfo;
			if (this.pendingTrack != null) {
				cancelExistingLookup = true;
			}
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Cleared before refreshList can run below, so creating the activity never auto-plays a
		// track.
		this.pendingStart = false;
		if (!Radio42412_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio42412_track_types, R.array.Radio42412_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(!this.showingTrackInfo && !cancelExistingLookup ? 86400000L : 0L);
			} else {
				Playlist p = new PlaylistBuilder(this)
					.setPath("Radio42412/radio_playlist_301216_315366_42412")
					.setTracks(this, R.array.Radio42412_track_files, 
							R.array.Radio42412_track_titles, 
							R.array.Radio42412_track_descriptions,
							R.array.Radio42412_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				this.playlist = p;
				this.refreshList(listView);
			}
		} else {
			// With a bundle, playlistExpandable and needRefreshAction were restored above; on a
			// fresh start they are worked out here.
			if (bundle == null) {
				// The playlist manager is already busy; work out whether the playlist is expandable.
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio42412_track_types, R.array.Radio42412_track_files);
				this.needRefreshAction = this.playlistExpandable;						
			}
			if (Radio42412_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.initialize(this);
		Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.rotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Items get the adapter position as their id and the action as their group;
	 * onContextItemSelected adds listOffset again. Entries appear only for a valid index, and the
	 * track info entry needs a non-null item. The ringtone entry also requires isCdmaDevice.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int actualPosition = info.position + this.listOffset;
		boolean supportedTrackType = this.playlist != null && this.playlist.isValidIndex(actualPosition);
		if (supportedTrackType) {
			final AudioItem track = this.playlist.getItem(actualPosition);
			if (track != null) {
				final String title = track.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && this.isCdmaDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * 0 is the about dialog, 2 is track info, and 3 is progress while info is fetched. For
	 * dialog 2 the view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog 3 is cancellable; its cancel listener receives the activity.
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2: {
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(this.trackInfoView)
				.setPositiveButton(android.R.string.ok, new RadioResetFlagOnClick(this))
				.setOnCancelListener(new RadioResetFlagOnCancel(this)).create();
			break;
		}
		case 3: {
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(this.getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new RadioCancelTaskOnCancel(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is built. The refresh item is kept only
	 * when needRefreshAction is set, and a deferred spinner request is replayed once refreshItem
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata lookup and drops the service and background image references; receivers
	 * and the binding were already released in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingTrack = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Negative playlist indexes are skipped; the superclass is called either way.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int actualPosition = position + this.listOffset;
		if (actualPosition >= 0) {
			this.playTrack(actualPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * invalidatePlaylist marks the item as handled here. The shuffle items change the mode but
	 * leave the flag false, so their result comes from ActionBarHelper or the superclass. Refresh
	 * saves the list position first so refreshList can restore it after expansion. Repeat items
	 * count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemID = item.getItemId();
		boolean invalidatePlaylist = false;
		switch (itemID) {
		case R.id.stop:
			if (this.audioService != null) {
				final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(i);
			}					
			invalidatePlaylist = true;
			break;
		case R.id.refresh:
			this.saveListPosition();
			this.expandPlaylist();
			invalidatePlaylist = true;
			break;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			invalidatePlaylist = true;
			break;
		case R.id.shuffle_mode_on:
			this.setPlayMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlayMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				invalidatePlaylist = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				invalidatePlaylist = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				invalidatePlaylist = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			invalidatePlaylist = true;
			break;
		default:
			break;
		}
		boolean retVal = false;
		if (invalidatePlaylist) {
			retVal = true;
		} else if (ActionBarHelper.handleOptionsItem(this, item)) {
			retVal = true;
		} else if (super.onOptionsItemSelected(item)) {
			retVal = true;
		}
		return retVal;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so the list position and play state are stored before the activity
		// can be stopped or killed.
		saveListPosition();
		this.retainingConfig = false;
	}
	
	/**
	 * Dialog 2 fills each section from the trackInfo fields. An empty or null value hides that
	 * section's heading, rule and text together. The description also restores the saved scroll
	 * through a runnable posted to the scroll view.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				final View shoutcastLabel = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new RadioScrollToPosition(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// infoTask is kept so cancelling dialog 3 or destroying the activity can stop the
			// lookup. Live streams go through StreamMetadataTask, assets through MetadataTask, and
			// other files through FileInfoTask.
			final AudioItem p = this.pendingTrack;
			if (p != null) {
				if (p.getTrackType().isLiveStream()) {
					this.pendingTrack = p;
					final MetadataUpdateListener listener = new MetadataUpdateListener(this, p);
					final StreamMetadataTask loader = new StreamMetadataTask(listener);
					this.infoTask = loader;
					loader.execute(p.getUri());
				} else {
					this.pendingTrack = p;
					final PlaylistLoadListener listener = new PlaylistLoadListener(this, p);
					if (p.isAsset()) {
						final MetadataTask metadataTask = new MetadataTask(listener);
						this.infoTask = metadataTask;
						try {
							String source = p.getUri();
							final String folder = this.playlist != null ? this.playlist.getAssetFolder() : null;
							// Asset URIs are relative to the playlist's asset folder; for example,
							// folder music and URI a.mp3 open music/a.mp3.
							if (folder != null && !"".equals(folder)) {
								source = folder + "/" + source;
							}
							final AssetFileDescriptor afd = this.getAssets().openFd(source);
							metadataTask.execute(afd);
						} catch (final IOException ex) {
							ex.printStackTrace();
							this.infoTask = null;
							this.pendingTrack = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new RadioTrackInfoUpdater(this, p));
							}
						}
					} else {
						final FileInfoTask fileInfoTask = new FileInfoTask(listener);
						this.infoTask = fileInfoTask;
						fileInfoTask.execute(p.getUri());
					}
				}
			} else if (this.uiHandler != null) {
				this.uiHandler.post(new RadioTrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists are refreshed. A manager status of EXPANDED repeats the expansion
	 * and SAVED reloads the saved copy with a 24-hour limit; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio42412_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, which applies it to the list view.
		this.listState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}			
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The dialog scroll is read from the live view only while the info dialog is showing.
	 * Otherwise the key is left out and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.pendingTrack != null) {
			bundle.putParcelable("GettingTrackInfo", this.pendingTrack);
		}
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds with PLAYER_TYPE 3, at most once per start thanks to bindRequested. Registers the
	 * three receivers only if they are not already registered, then syncs the controls with the
	 * service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		final Context context = this;
		ActivityTracker.onStart(this);
		final ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, this.themeId);
		this.sourceType = PodcastPreferences.getDefaultPlayMode(context);
		if (!this.boundToService && !this.bindRequested) {
			this.bindRequested = true;
			final Intent startIntent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioReceiver == null) {
			final IntentFilter filt = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
			filt.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filt.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
			filt.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
			filt.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
			filt.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Radio42412$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, filt);
			}
		}
		if (this.ringtoneReceiver == null) {
			final IntentFilter filt = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
			filt.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
			filt.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Radio42412$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filt);
			}
		}
		if (this.playlistReceiver == null) {
			final IntentFilter filt = new IntentFilter("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filt.addAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filt.addAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filt.addAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filt.addAction("com.mivorio.dev315366.app301216.Radio42412.PlaylistManager.broadcast.ERROR");
			filt.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new Radio42412$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, filt);
			}
		}
		this.refreshPlaybackUi();
	}
	
	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The
	 * binding and all three receivers registered in onStart are released, and position updates
	 * stop. Cached title and seek bar views are dropped so they are looked up again. Any spinner
	 * is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable) {
			if (!Radio42412_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}
		if (this.listTask != null) {
			this.listTask.cancel(true);
			this.listTask = null;
		}
		if (this.boundToService) {
			this.unbindService(this.audioConnection);
			this.boundToService = false;
			this.bindRequested = false;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.removeCallbacks(this.positionUpdater);
		}
		this.trackTitleView = null;
		this.seekBar = null;
		hideProgressIndicator();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
