/*
 * Shows one radio playlist as a list with playback controls and drives the bound AudioService from
 * it. The playlist is either built at once from resource arrays or loaded and expanded by the
 * Radio42410_PlaylistManager service, whose results arrive through PlaylistManagerReceiver.
 * onStart binds the service and registers three receivers, and onStop saves, unbinds and
 * unregisters them. User actions become start-service intents to the audio service, and its
 * broadcasts update the screen through the package-level fields and static helpers. Repeat and
 * playlist modes are kept in shared preferences and applied to both the local and the service
 * playlist.
 */
package com.mivorio.dev315366.app301216;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio42410 extends SherlockListActivity implements View.OnClickListener {

	TextView timeCurrentView;

	/**
	 * Together with serviceBinding, this flag stops onStart from binding twice, and playTrack
	 * binds only while it is false. onStop clears both flags after unbinding.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	private Toast toast;
	/**
	 * The playlist shown by the list. It can be a different object from the service's playlist,
	 * and isPlayingThisPlaylist compares the two with matches. PlaylistManagerReceiver replaces it
	 * when a load or expand finishes.
	 */
	Playlist playlist;
	/**
	 * The player service used for playback actions. It is null before it is set and again after
	 * onDestroy, so callers test it first.
	 */
	AudioService audioService;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask3 trackInfoTask;
	/**
	 * The loader started by onPrepareDialog for the track-info progress dialog. onDestroy cancels
	 * it.
	 */
	AudioLoadTask infoLoadTask;
	private ServiceConnection audioConnection;
	SeekBar seekBar;
	/**
	 * Blinks the current-time view while playback is paused. It is started and stopped only
	 * through startProgressTimer and stopProgressTimer.
	 */
	ProgressTimer progressTimer;
	/**
	 * Created once, so that removeCallbacks in updateNowPlaying and onStop removes the same
	 * instance that was posted.
	 */
	Runnable positionUpdater;
	private Radio42410$AudioServiceReceiver audioServiceReceiver;
	private TextView trackTitleView;

	private ImageView backgroundImage;
	/**
	 * The track whose info the progress dialog loads. While it is set, it is kept in instance
	 * state under GettingTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It makes onCreate
	 * load the playlist instead of building it, and it gates onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	private Radio42410$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The cache service used for downloads. When it is null, downloads and deletes are sent as
	 * start-service intents instead.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheConnection;
	/**
	 * Records a spinner request made while the refresh menu item does not exist yet.
	 * onCreateOptionsMenu applies it, and it is kept in instance state.
	 */
	private boolean showRefreshProgress;
	/**
	 * Added to list positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int listOffset;
	private MenuItem refreshMenuItem;
	/**
	 * The last title text set, stored even when no title view is found. It is saved in instance
	 * state and compared with no_track by the receiver.
	 */
	String statusText;
	/**
	 * Track-info values shown by dialog 2 and saved in instance state. An empty optional value
	 * hides its rows, and an empty title shows track_has_no_title.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * A context-menu gate. The constructor turns share on and turns ringtone, notification and
	 * alarm off.
	 */
	private boolean shareContextEnabled;
	/**
	 * When true, onCreateOptionsMenu adds the share action provider.
	 */
	private boolean shareActionVisible;
	private ImageButton stopButton;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private Radio42410$SetRingtoneReceiver setRingtoneReceiver;
	private PlayerType playerType;
	private boolean ringtoneEnabled;
	static boolean sEnabled = true;
	private static ActionBarStyler sStyleHelper;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Keeps the refresh item in the options menu. It is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Scroll offset of the track-info text. onSaveInstanceState reads it live from the dialog
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	private Parcelable listState;
	/**
	 * Marks that dialog 2 should show loaded info. onPrepareDialog fills the dialog only while
	 * this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * -1 means not resolved yet. onCreate replaces it with ActionBarHelper.getThemeId.
	 */
	int themeIndex;
	/**
	 * When set, the next refreshList that has a playlist and a service may start track 0, and then
	 * clears this flag.
	 */
	boolean pendingPlaylistSync;
	boolean dialogShowing;
	/**
	 * The display rotation read in onCreate, or -1 until then.
	 */
	private int rotation;
	/**
	 * Created in the constructor, so it posts to the thread that built the activity. It delivers
	 * track-info failure messages.
	 */
	private final Handler handler;
	AudioCacheStore pendingRequest;

	/**
	 * Sets defaults that apply before onCreate: stream player type, ringtone, notification and
	 * alarm menu items off, share item on, and share action off. The connections and runnables are
	 * built once here, so bind and unbind, and post and remove, always use the same objects.
	 */
	public Radio42410() {
		themeIndex = -1; // Default theme
		playerType = PlayerType.STREAM;
		toast = null;
		serviceBound = false;
		serviceBinding = false;
		ringtoneEnabled = false;
		notificationEnabled = false;
		alarmEnabled = false;
		shareContextEnabled = true;
		shareActionVisible = false;
		dialogShowing = false;
		handler = new Handler();
		progressTimer = new ProgressTimer(new ToggleVisibilityRunnable(this));
		this.positionUpdater = new ProgressUpdateRunnable3(this);
		rotation = -1;
		this.audioConnection = new PlayerServiceConnection(this);
		this.cacheConnection = new CacheServiceConnection3(this);
	}

	/**
	 * Shared with the audio receiver, which formats broadcast seek positions with it.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the "listening to" text. With a title it is "title (album, artist, year)" using only
	 * the non-empty parts. For example, title "X" with artist "A" and year "Y" but no album gives
	 * "X (A, Y)". With no parts it is just the title. The URI follows after a space when the item
	 * asks for it. Without a title it falls back to the URI alone, then to an empty string, as it
	 * does for a null item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying;
		if(item != null) {
			nowPlaying = item.getTitle();
			if(nowPlaying != null && nowPlaying.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if(hasAlbum || hasArtist || hasYear) {
					String text = nowPlaying + " (";
					if(hasAlbum) {
						text = text + album;
						if(hasArtist) {
							text = text + ", " + artist;
						}

						if(hasYear) {
							text = text + ", " + year;
						}
					} else if(hasArtist) {
						text = text + artist;
						if(hasYear) {
							text = text + ", " + year;
						}
					} else if(hasYear) {
						text = text + year;
					}

					nowPlaying = text + ")";
				}

				if(item.shouldShareUri()) {
					if(nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}

					nowPlaying = nowPlaying + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if(uri != null && uri.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		} else {
			nowPlaying = "";
		}

		// Every branch, the null-item case included, is wrapped in the listening_to format string
		// here.
		return this.getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks the request and then hands the track, the playlist's asset folder and the
	 * RingtoneManager type to SetRingtoneService. Any rejection shows a long toast instead: no
	 * external storage, no playlist, an invalid index or null item, a live stream, or a ringtone
	 * on a device without telephony. getSoundTypeName throws for any type other than the three
	 * RingtoneManager constants.
	 */
	private void setAsSound(int trackIndex, int type) {
		// Without mounted external storage no sound is set.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(this.playlist != null) {
				AudioItem item;
				if(this.playlist.isValidIndex(trackIndex)) {
					item = this.playlist.getItem(trackIndex);
				} else {
					item = null;
				}

				if(item != null) {
					if(item.getTrackType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if(!this.isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAssetFolder());
						intent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS. onCreate and onRestart pass 86400000 ms, which is one day, and onCreate
	 * passes 0 while a track-info dialog is restoring. The result arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.LOAD", null, this, Radio42410_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42410_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	private void refreshList(ListView list) {
		if(list != null) {
			// The adapter is created only on the first call. Later calls swap the playlist into
			// the existing adapter, which keeps the list's adapter object stable.
			if(this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio42410));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// The index and top offset come from savePosition. The defaults of 0 put the list at
			// its first row.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}

			if(this.pendingPlaylistSync && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				// && binds tighter than ||. A stopped service always starts track 0; a paused one
				// does so only when it holds a different playlist.
				if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
					this.playTrack(0);
				}

				this.pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * Static entry point that lets PlaylistManagerReceiver redraw the list.
	 */
	static void showPlaylist(Radio42410 activity, ListView list) {
		activity.refreshList(list);
	}

	/**
	 * The mode is applied to both the local playlist and the service's playlist, because they may
	 * be different objects. It is then persisted so that getPlaylistMode finds it first next time;
	 * commit writes it synchronously.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if(this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist;
		if(this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences sharedPrefs = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * Unlike the playlist mode, the repeat mode is set on the service itself as well as on the
	 * local playlist. It is then persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if(this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		SharedPreferences sharedPrefs = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * One Toast is reused, so quick repeated messages replace its text instead of queueing.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Pause shows only while playing and the service holds this playlist; otherwise play shows.
	 * Exactly one of the two is visible.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean isCurrent = playing && this.isPlayingThisPlaylist();
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(isCurrent) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(isCurrent) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the file at the
	 * service's local path for that URI exists.
	 */
	static boolean isCached(Radio42410 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0 && new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Selects the position in the local playlist, gives that playlist to the service, and starts
	 * the service's play action with the index in TRACK_INDEX. The item is taken from the adapter,
	 * so position must be a valid adapter position. A null item or an unset service leaves only
	 * the index change.
	 */
	private void playTrack(int position) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
		if(item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.syncPlaylist();
			this.audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", position);
			this.startService(serviceIntent);
			// Clearing the cached view makes the next updateNowPlaying rewrite the title, because
			// that method sets the title only while this field is null.
			this.trackTitleView = null;
			// When the service is not bound yet, binding reuses the play intent and marks
			// serviceBinding. Otherwise the display is refreshed right away.
			if(!this.serviceBound) {
				this.serviceBinding = true;
				this.bindService(serviceIntent, this.audioConnection, BIND_AUTO_CREATE);
			} else {
				this.updateNowPlaying();
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the track it is currently playing selected.
	static void syncServicePlaylist(Radio42410 activity, Playlist playlist) {
		if(activity.audioService != null && playlist != null) {
			Playlist playing = activity.audioService.getPlaylist();
			if(playing != null) {
				Playlist.isDebugEnabled();
				// When the service already plays the activity's own playlist, only the state is
				// copied. Otherwise the new playlist must match the service's playlist, or the
				// method returns without changing anything.
				if(!playing.isEqualTo(activity.playlist)) {
					if(!playing.matches(playlist)) {
						return;
					}

					// The service's index is kept only if it points at the item the service
					// reports as current. Otherwise the current item is looked up in the new
					// playlist, first with indexOf and then by URI. For example, a service index
					// of 4 whose item now sits at 2 in the new list selects 2.
					int currentTrackIndex = playing.getCurrentIndex();
					if(currentTrackIndex == -1 || !AudioItem.isSame(playing.getItem(currentTrackIndex), activity.audioService.getCurrentItem())) {
						AudioItem current = activity.audioService.getCurrentItem();
						if(current != null) {
							currentTrackIndex = playlist.indexOf(current);
							if(currentTrackIndex == -1) {
								currentTrackIndex = playlist.indexOfUri(current.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					// An index of -1 or one outside the new playlist leaves its selection
					// unchanged.
					if(playlist.isValidIndex(currentTrackIndex)) {
						playlist.setCurrentIndex(currentTrackIndex);
					}
				}

				playlist.setPlaybackState(activity.audioService.getState());
			}

			// Also reached when the service holds no playlist yet, in which case the new playlist
			// is handed over with no index or state copied.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.syncPlaylist();
		}
	}

	static void showPlayButtons(Radio42410 activity, boolean playing) {
		activity.updatePlayButtons(playing);
	}

	/**
	 * The view is looked up once and then cached. onStop keeps it, so later calls reuse it.
	 */
	void setCurrentTime(String time) {
		if(this.timeCurrentView == null) {
			this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}

	static boolean hasTimeDisplay() {
		return true;
	}

	private String getSoundTypeName(int ringtoneType) {
		String typeName;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = this.getString(R.string.alarm_sound);
				break;
			default:
				// Callers pass only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or
				// TYPE_ALARM. Any other value throws IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	/**
	 * statusText is stored even when no title view exists, so the text survives in instance state
	 * and the receivers' no_track checks see it.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if(this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	static boolean hasNowPlayingText() {
		return true;
	}

	/**
	 * Resets the pending item and returns the reset value, null.
	 */
	static AudioItem clearPendingTrackInfoItem(Radio42410 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	static boolean isDownloadEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio42410 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static AudioLoadTask clearInfoLoadTask(Radio42410 activity) {
		activity.infoLoadTask = null;
		return null;
	}

	/**
	 * Builds a playlist description without tracks from the path, load mode, both play modes and
	 * owner. It then asks the manager to fill it from the four resource arrays and save it to the
	 * JSON file afterwards. The result comes back as PLAYLIST_EXPANDED or as an ERROR with
	 * ERROR_EXPANDING, and both hide the spinner shown here. If the build returns null, a toast
	 * appears and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio42410_PlaylistManager.class);
		PlaylistBuilder bldr = new PlaylistBuilder(this);
		bldr = bldr.setPath("Radio42410/radio_playlist_301216_315366_42410");
		bldr = bldr.setLoadMode(PlaylistLoadMode.AUTOMATIC);
		bldr = bldr.setPlaylistMode(this.getPlaylistMode());
		bldr = bldr.setRepeatMode(this.getRepeatMode());
		bldr = bldr.setOwner(this.getClass().getName());
		Playlist pl = bldr.build();
		if(pl != null) {
			// The intent carries no playlist. It passes through this static slot, which the
			// receiver reads back when PLAYLIST_EXPANDED arrives.
			Radio42410_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42410_track_files);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42410_track_titles);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42410_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42410_track_types);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42410_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}
	}

	/**
	 * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
	 * local playlist's, the service's, and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		String storedMode = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name is not a PlaylistMode
		// constant.
		PlaylistMode playlistMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		if(playlistMode == null) {
			if(this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if(this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
	 * service playlist's, and the default.
	 */
	final RepeatMode getRepeatMode() {
		String storedMode = this.getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
		RepeatMode repeatMode = storedMode != null ? RepeatMode.valueOf(storedMode) : null;
		if(repeatMode == null) {
			if(this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if(this.audioService != null && this.audioService.getPlaylist() != null) {
				repeatMode = this.audioService.getPlaylist().getRepeatMode();
			} else {
				repeatMode = getDefaultRepeatMode();
			}
		}

		return repeatMode;
	}

	/**
	 * Records the first visible row and its pixel top, or 0 when there is no child, for
	 * refreshList to restore. With a playlist, it also records the playback state name and current
	 * index. It runs in onPause and before a refresh.
	 */
	private void savePosition() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if(this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlaybackState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	static void showTrackTitle(Radio42410 activity, String title) {
		activity.setTrackTitle(title);
	}

	static void showCurrentTime(Radio42410 activity, String time) {
		activity.setCurrentTime(time);
	}

	final boolean isPlayingThisPlaylist() {
		// True only when both objects are set and the local playlist matches the service's
		// playlist. The receivers and most controls use this to decide whether the service is
		// acting on this screen.
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Does nothing until the time view has been looked up. Otherwise it stops blinking and makes
	 * the time view visible again.
	 */
	static void stopProgressTimer(Radio42410 activity) {
		if(activity.progressTimer != null && activity.timeCurrentView != null) {
			activity.progressTimer.stopBlinking();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// A missing manager counts as a phone being available.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, ignored when it equals no_track, plus the current
	 * item's URI when shouldShareUri is true. Without a current service track, it uses the local
	 * playlist's current item. If the result is empty, it falls back to listening_to with the
	 * action bar title. For example, text "Song" with a shared URI "u" becomes
	 * listening_to("Song") followed by " u".
	 */
	private Intent buildShareIntent() {
		String prefix = "";
		if(this.audioService != null && this.audioService.hasCurrentTrack()) {
			String sharedText = this.audioService.getNowPlayingText();
			if(sharedText != null && sharedText.length() > 0 && !sharedText.equals(this.getString(R.string.no_track))) {
				prefix = this.getString(R.string.listening_to, sharedText);
			}

			AudioItem current = this.audioService.getCurrentItem();
			if(current != null && current.shouldShareUri()) {
				if(prefix.length() > 0) {
					prefix = prefix + " ";
				}

				prefix = prefix + current.getUri();
			}
		} else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			prefix = this.buildNowPlayingText(this.playlist.getCurrentItem());
		}

		String shareText = prefix.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : prefix;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	/**
	 * When the refresh item exists, the spinner is shown now. Otherwise the request is kept in
	 * showRefreshProgress until onCreateOptionsMenu finds the item.
	 */
	private void showRefreshing() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showRefreshProgress = false;
		} else {
			this.showRefreshProgress = true;
		}
	}

	/**
	 * Unlike the Preparing branch of the receiver, this looks up the seek bar when it is not
	 * cached yet, so the reset reaches it.
	 */
	static void resetSeekBar(Radio42410 activity) {
		if(activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}

		if(activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTime("0:00");
	}

	final void hideRefreshing() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.showRefreshProgress = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. A position of -1, or no current track,
	 * shows 0:00. While playing, the position updater is posted 1000 ms later, and removing it
	 * first keeps only one pending copy when calls repeat.
	 */
	final void updateNowPlaying() {
		if(this.audioService != null && this.isPlayingThisPlaylist()) {
			if(this.audioService.hasCurrentTrack()) {
				if(this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}

				int position = this.audioService.getPosition();
				if(position != -1) {
					this.setCurrentTime(TimeFormatter.format(position));
				} else {
					this.setCurrentTime("0:00");
				}

				if(this.audioService.isPlaying() && this.timeCurrentView != null) {
					this.timeCurrentView.removeCallbacks(this.positionUpdater);
					this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
				}
			} else {
				this.setCurrentTime("0:00");
			}

			this.updatePlayButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Puts the activity's playlist into the manager's slot and asks the manager to save it to the
	 * JSON file. The PLAYLIST_SAVED reply needs no action in the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.action.SAVE", null, this, Radio42410_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42410_playlist.json");
		Radio42410_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	static void startProgressTimer(Radio42410 activity) {
		if(activity.progressTimer != null) {
			activity.progressTimer.startBlinking();
		}
	}

	static void playFirstTrack(Radio42410 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingPlaylistSync(Radio42410 activity) {
		activity.pendingPlaylistSync = false;
		return false;
	}

	static AudioCacheStore clearPendingRequest(Radio42410 activity) {
		activity.pendingRequest = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play gives the local playlist to the service and starts at its current index, or at 0
	 * without a playlist, with PLAYER_TYPE 3 as in onStart. Pause and stop only send the service's
	 * actions.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.syncPlaylist();
					Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
					serviceIntent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
					this.startService(serviceIntent);
				}
			} else if(id == R.id.pause) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				// When the service plays this playlist, previous and next become the service's
				// rewind and skip actions. Otherwise only the local selection moves and the list
				// is redrawn.
				if(this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
					if(baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
				} else if(this.playlist != null) {
					this.playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
					if(baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so this click turns it off.
				if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if(id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = this.getRepeatMode();
				// Each click moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS, and back
				// to OFF.
				switch(repeatMode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each menu item carries the list position as its id and the action as its group id. Adding
	 * listOffset turns the position into a playlist index. onCreateContextMenu adds groups 1, 2,
	 * 3, 4 and 6. An item with id -1 or an unknown group goes to the superclass, and every known
	 * group counts as handled even when a gate or check skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		if(position != -1) {
			position += this.listOffset;
			switch(item.getGroupId()) {
				case 1:
					if(this.ringtoneEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if(this.notificationEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if(this.alarmEnabled) {
						this.setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if(this.shareContextEnabled) {
						Intent shareIntent;
						if(this.playlist != null) {
							AudioItem track = this.playlist.getItem(position);
							if(track != null) {
								String text = this.buildNowPlayingText(track);
								String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : text;
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}

						if(shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if(this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						if(track != null) {
							track.getTrackType().isLiveStream();
							// Group 6 stores the track and shows dialog 3, whose onPrepareDialog
							// starts the info load for this item.
							this.pendingTrackInfoItem = track;
							this.showDialog(3);
						}
					}
					break;
				case 11:
					if(this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						// Downloads apply only to downloadable tracks that are not live streams.
						// Group 11 sets the autoplay flag and group 12 clears it, either through
						// the bound cache service or through a DOWNLOAD intent.
						if(track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(track.getUri(), false, true);
							} else {
								Intent downloadService = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadService.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								downloadService.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
								this.startService(downloadService);
							}
						}
					}
					break;
				case 12:
					if(this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						if(track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(track.getUri(), false, false);
							} else {
								Intent downloadService = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadService.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								downloadService.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
								this.startService(downloadService);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it this group does
					// nothing.
					if(this.playlist != null && this.audioCacheService != null) {
						AudioItem track = this.playlist.getItem(position);
						if(track != null) {
							this.audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case 14:
					this.playTrack(position);
					break;
				case 15:
					this.playTrack(position);
					break;
				case 16:
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing.
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						this.audioService.syncPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						this.audioService.syncPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 18:
					if(this.audioService != null && this.playlist != null) {
						boolean changedSelected;
						// For the current track, the service's current track is cleared first. In
						// either case, a bound cache service resets the row's progress to 0, and
						// the list is redrawn only when something changed.
						if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
							this.audioService.syncPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.clearCurrentTrack();
							if(this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
							}
							changedSelected = true;
						} else if(this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
							changedSelected = true;
						} else {
							changedSelected = false;
						}

						if(changedSelected) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if(this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						if(track != null) {
							if(this.audioCacheService != null) {
								// Deleting goes through the bound cache service, or otherwise
								// through a DELETE intent with the track URI.
								this.audioCacheService.deleteCached(track.getUri());
							} else {
								Intent deleteService = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								deleteService.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								this.startService(deleteService);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With no inflated id, the inflated controls keep the id from their own layout.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if(controls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView nameTextView = (TextView)controls.findViewById(R.id.track_title);
				if(nameTextView != null) {
					try {
						nameTextView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if(this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}

		if(this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		// -1 means the theme has not been resolved yet, which the constructor sets.
		if(this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, sStyleHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView list = this.getListView();
		this.registerForContextMenu(list);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if(this.backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(this.backgroundImage, this.getResources(), R.drawable.radio42410_background_image);
		}

		View frostingView = this.findViewById(R.id.background_frosting);
		if(frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean trackInfoPending;
		if(savedInstanceState != null) {
			// trackInfoPending is true when an info load was in progress or the info dialog was
			// showing. It sets the load age to 0 below.
			boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = this.pendingTrackInfoItem != null ? true : showing;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		this.pendingPlaylistSync = false;
		// When the manager is idle, this activity starts the work itself. An expandable playlist
		// is loaded from the saved file, and any other playlist is built from the four resource
		// arrays and shown at once.
		if(!Radio42410_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio42410_track_types, R.array.Radio42410_track_files);
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this).setPath("Radio42410/radio_playlist_301216_315366_42410");
				builder = builder.setTracks(this, R.array.Radio42410_track_files, R.array.Radio42410_track_titles, R.array.Radio42410_track_descriptions, R.array.Radio42410_track_types);
				builder = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
				builder = builder.setPlaylistMode(this.getPlaylistMode());
				builder = builder.setRepeatMode(this.getRepeatMode());
				builder = builder.setOwner(this.getClass().getName());
				this.playlist = builder.build();
				this.refreshList(list);
			}
		} else {
			// While the manager is busy, its broadcast will deliver the playlist. Only a fresh
			// start recomputes the expandable flags, and a running expand shows the spinner.
			if(savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio42410_track_types, R.array.Radio42410_track_files);
			}

			if(Radio42410_PlaylistManager.isExpanding(this)) {
				this.showRefreshing();
			}
		}

		// The volume keys adjust music volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.initialize(this);
		Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			// Display.getRotation returns one of the Surface.ROTATION_ constants.
			this.rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The item id stores info.position rather than this index, because onContextItemSelected
		// adds listOffset again.
		int index = info.position + this.listOffset;
		if(this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem track = this.playlist.getItem(index);
			if(track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs telephony, which setAsSound checks once more.
			if(this.ringtoneEnabled && this.isPhoneAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(this.shareContextEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds dialog 0 (about), dialog 2 (track info) or dialog 3 (loading progress).
	 * Activity-managed dialogs are created once, and onPrepareDialog fills dialogs 2 and 3 each
	 * time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
				// reach its fields and scroll view.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogButtonListener(this))
						.setOnCancelListener(new DialogDismissListener(this))
						.create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider is set up only while shareActionVisible is true, and otherwise the share
	 * item is removed. The refresh item stays only when needRefreshAction is true, and a spinner
	 * requested earlier is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(this.shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(this.buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if(this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.showRefreshProgress) {
				this.showRefreshing();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// A running info load is cancelled so its callback does not act on a destroyed activity.
		if(this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}

		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if(this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = this.listOffset + position;
		// A negative index, which can only come from a negative listOffset, starts nothing.
		if(index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case R.id.stop:
				if(this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				this.savePosition();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				this.startActivity(this.buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}

		// The checks short-circuit: a handled item stops here, otherwise ActionBarHelper and then
		// the superclass get it. The shuffle items report false, so they also reach both after the
		// mode is set.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll position and playback snapshot each time the activity leaves the
		// foreground.
		this.savePosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field has a heading, a divider line and a text. All three are GONE
		// when the value is empty and VISIBLE otherwise.
		if(id == 2) {
			// The dialog is filled only while showingTrackInfo is true and the view from
			// onCreateDialog exists. The title falls back to track_has_no_title.
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(text != null) {
						text.setText(this.trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(text != null) {
						text.setText(this.trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(text != null) {
						text.setText(this.trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(text != null) {
						text.setText(this.trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(text != null) {
						text.setText(this.trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The runnable is posted to the scroll view, so it runs on a later
							// pass of the message loop, after the new text is set.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			// Live streams go to StreamMetadataTask by URI. Assets open a descriptor under the playlist
			// folder, and other tracks use FileInfoTask. Failures and a missing item are reported
			// through posted runnables, which run after onPrepareDialog returns.
			AudioItem track = this.pendingTrackInfoItem;
			if(track != null) {
				if(track.getTrackType().isLiveStream()) {
					this.pendingTrackInfoItem = track;
					PlayerMetadataCallback metadataCallback = new PlayerMetadataCallback(this, track);
					StreamMetadataTask loader = new StreamMetadataTask(metadataCallback);
					this.infoLoadTask = loader;
					loader.execute(track.getUri());
				} else {
					this.pendingTrackInfoItem = track;
					TrackInfoCallback3 infoCallback = new TrackInfoCallback3(this, track);
					if(track.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(infoCallback);
						this.infoLoadTask = metadataTask;
						try {
							String fileName = track.getUri();
							if(this.playlist == null) {
								throw new IOException("Playlist not loaded");
							}
							String folder = this.playlist.getAssetFolder();
							// The asset path is folder/name, or the bare name when the folder is
							// null or empty. For example, folder "a" and URI "b.mp3" give
							// "a/b.mp3".
							String fp = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							metadataTask.execute(this.getAssets().openFd(fp));
						} catch (IOException e) {
							e.printStackTrace();
							// Both fields are cleared so the failed load is not saved as still
							// pending.
							this.infoLoadTask = null;
							this.pendingTrackInfoItem = null;
							if(this.handler != null) {
								this.handler.post(new ItemInfoRunnable(this, track));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(infoCallback);
						this.infoLoadTask = fileInfoTask;
						fileInfoTask.execute(track.getUri());
					}
				}
			} else if(this.handler != null) {
				this.handler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// This applies only to expandable playlists. An EXPANDED status starts a fresh expand,
		// SAVED reloads the saved file with a one-day age, and any other status does nothing.
		if(this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus st = Radio42410_PlaylistManager.getStatus(this);
			if(st == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if(st == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it and clears it, so it is restored only once.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change. onPause clears
		// the flag again.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here match those read in onCreate, apart from listState, which
		// onRestoreInstanceState reads.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if(this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read live and saved only while the info dialog shows. Otherwise
		// onCreate falls back to 0.
		if(this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeIndex);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		// serviceBinding is set before bindService, so another onStart before the connection
		// arrives does not bind again.
		if(!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and resets the field, so the two methods stay paired.
		if(this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Radio42410$AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Radio42410$SetRingtoneReceiver(this);
			if(this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}

		if(this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42410.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio42410$PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		// Refreshes the display from the service if it is already set. Otherwise nothing changes
		// until the service is available.
		this.updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if(this.playlistExpandable && !Radio42410_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if(this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		if(this.serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if(this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if(this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Removing the pending updater stops the position updates while the activity is stopped.
		if (this.timeCurrentView != null) {
			this.timeCurrentView.removeCallbacks(this.positionUpdater);
		}
		// Clearing the cached views makes them be looked up again. The null title view also makes
		// the next updateNowPlaying rewrite the title.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshing();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

	static {
		// Created once when the class loads and shared by every instance. onCreate reads the list
		// style from it.
		sStyleHelper = new ActionBarStyler();
	}

}
