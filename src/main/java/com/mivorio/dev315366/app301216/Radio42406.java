/*
 * Shows a radio playlist as a list and drives a bound AudioService through start intents,
 * mirroring its state via three broadcast receivers registered in onStart and removed in onStop.
 * The playlist is built straight from resource arrays or, when those arrays are expandable,
 * loaded, expanded and saved by the Radio42406_PlaylistManager service, whose broadcasts replace
 * the playlist field. Shuffle and repeat modes live in shared preferences and are applied to both
 * this screen's playlist and the service's. The list's scroll position is stored on pause and
 * restored by refreshList, and context menu actions cover ringtones, sharing, track info,
 * downloads and playback.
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

@SuppressWarnings("deprecation")
public class Radio42406 extends SherlockListActivity implements View.OnClickListener {

	static boolean enabled = true;
	/**
	 * One styler shared by every instance, asked in onCreate for the "list" action bar style.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();

	/**
	 * Connection for the AudioService binding made in onStart or playTrack and released in onStop.
	 */
	private ServiceConnection serviceConnection = new RadioServiceConnection(this);
	private ServiceConnection playerConnection = new CacheServiceConnection(this);

	/**
	 * Cancelled and cleared in onStop if still set.
	 */
	private CacheSyncTask2 infoTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track info fields from the last fetch; onPrepareDialog shows each non-empty one in dialog 2,
	 * and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching; saved under GettingTrackInfo so a recreated screen
	 * knows a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running fetch started for dialog 3, cancelled in onDestroy.
	 */
	AudioLoadTask infoLoadTask;
	/**
	 * Refresh action item; null while the menu is not built or the refresh item was removed, and
	 * then spinner requests are only recorded.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track arrays can be expanded by the playlist manager; then onStop saves the
	 * playlist and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	private Radio42406$AudioServiceReceiver audioServiceReceiver;
	/**
	 * List scroll state taken from the saved bundle and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Consumed by refreshList, which may start track 0 and then clears it; onCreate resets it to
	 * false.
	 */
	boolean refreshPending;
	private Radio42406$SetRingtoneReceiver ringtoneReceiver;
	private boolean retainingConfig;
	boolean showingTrackInfo;
	/**
	 * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show it later.
	 */
	private boolean progressRequested;
	private Radio42406$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	Playlist playlist;
	AudioCacheStore pendingTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists and saved as
	 * StatusText.
	 */
	String statusText;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once.
	 */
	int themeId = -1;
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set; onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Reused by showToast so a new message replaces the text of the one already created.
	 */
	private Toast toast = null;
	/**
	 * These flags gate the ringtone, notification, alarm and share context menu entries and their
	 * handlers; shareVisible decides whether the share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	AudioService audioService;
	boolean isActive;
	boolean autoPlay = false;
	/**
	 * Posts the fallback and error runnables from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * Blinking of the time view: pauseTimeDisplay starts it and resumeTimeDisplay stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * Posted on the time view by updatePlaybackUi one second ahead and removed in onStop.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable2(this);
	/**
	 * Display rotation read in onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;
	/**
	 * When null, download and delete requests go to AudioCacheService as start intents instead of
	 * direct calls.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Builds the listening_to text for an item: the title, then artist, album and year in
	 * parentheses, joined by ", " and skipping empty ones. Example: title "Song", artist "A", no
	 * album and year "1999" give "Song (A, 1999)". Without a title the URI alone is used, and with
	 * no item or URI an empty string goes into the format.
	 */
	private String buildTrackLabel(AudioItem item) {
		String result;
		if(item != null) {
			String trackTitle = item.getTitle();
			if((trackTitle != null) && (trackTitle.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String artYear = item.getYear();
				boolean hasArt = (artist != null) && (artist.length() > 0);
				boolean hasAlb = (album != null) && (album.length() > 0);
				boolean hasYear = (artYear != null) && (artYear.length() > 0);
				if(hasArt || hasAlb || hasYear) {
					String metadata = trackTitle + " (";
					if(hasArt) {
						metadata = metadata + artist;
						if(hasAlb) {
							metadata = metadata + ", " + album;
						}
						if(hasYear) {
							metadata = metadata + ", " + artYear;
						}
					}
					else if(hasAlb) {
						metadata = metadata + album;
						if(hasYear) {
							metadata = metadata + ", " + artYear;
						}
					}
					else if(hasYear) {
						metadata = metadata + artYear;
					}
					trackTitle = metadata + ")";
				}
				result = trackTitle;
				// With shouldShareUri the URL follows the label after one space.
				if(item.shouldShareUri()) {
					if(result.length() > 0) {
						result = result + " ";
					}
					result = result + item.getUri();
				}
			}
			else {
				String url = item.getUri();
				if((url != null) && (url.length() > 0)) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
		}
		else {
			result = "";
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Sets the item at position as the given sound type after checks in this order: external
	 * storage mounted, a playlist, a valid index, a non-stream item and, for TYPE_RINGTONE only, a
	 * cellular radio. Each failed check shows a long toast; success starts SetRingtoneService with
	 * the item, the playlist's asset folder and the type. type has to be one of the three
	 * RingtoneManager types, since getRingtoneTypeName throws for anything else on the failure
	 * paths that name it.
	 */
	private void setRingtone(int position, int type) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem item;
				if(playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				if(item != null) {
					if(item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if(!hasCellularRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						ringtoneIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
	 * onCreate and onRestart pass 86400000, one day, and onCreate passes 0 while track info is
	 * involved. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.LOAD", null, this, Radio42406_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42406_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The first call installs a PlaylistAdapter, and later calls swap the playlist into the
	 * existing one. The scroll position is then restored from listIndex and listTop, which
	 * savePlaybackState writes. A null listView makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42406));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if(refreshPending && (playlist != null) && (audioService != null)) {
				boolean isPlayer = playlist.matches(audioService.getPlaylist());
				// Playback restarts at track 0 only if the service is stopped, or is
				// paused on a playlist that is not this one.
				if(audioService.isStopped() || (audioService.isPaused() && !isPlayer)) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	/**
	 * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
	 * local playlist's, the service's, and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// Same preferences file and key that setPlaylistMode writes; valueOf throws if the stored
		// name is not a PlaylistMode constant.
		String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode retVal = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		if(retVal == null) {
			if(playlist != null) {
				retVal = playlist.getPlaylistMode();
			}
			else if(audioService != null) {
				retVal = audioService.getPlaylistMode();
			}
			else {
				retVal = PlaylistMode.SEQUENTIAL;
			}
		}
		return retVal;
	}

	/**
	 * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
	 * service's, and OFF.
	 */
	final RepeatMode getRepeatMode() {
		// setRepeatMode writes this key, and a stored name that is not a RepeatMode constant makes
		// valueOf throw.
		String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
		RepeatMode retVal = storedMode != null ? RepeatMode.valueOf(storedMode) : null;
		if(retVal == null) {
			if(playlist != null) {
				retVal = playlist.getRepeatMode();
			}
			else if((audioService != null) && (audioService.getPlaylist() != null)) {
				retVal = audioService.getPlaylist().getRepeatMode();
			}
			else {
				retVal = RepeatMode.OFF;
			}
		}
		return retVal;
	}

	/**
	 * Applies the mode to this screen's playlist and the service's, then stores it under
	 * PLAYLIST_MODE so getPlaylistMode returns it from then on. A null or empty message changes
	 * the mode silently, as the options menu items do.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		Playlist servicePlaylist;

		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if(servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Unlike setPlaylistMode, the service is told through its own setRepeatMode rather than
	 * through its playlist; the mode is also stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Null or empty text shows nothing; the single Toast is created on first use and afterwards
	 * only has its text swapped.
	 */
	private void showToast(String text) {
		if((text != null) && (text.length() > 0)) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when isPlaying is true and this screen's playlist is the one the
	 * service plays; in every other case the play button shows. Both buttons are looked up once
	 * and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing;
		if(isPlaying && isPlayingHere()) {
			playing = true;
		}
		else {
			playing = false;
		}

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache's
	 * local path for that URI.
	 */
	boolean isCachedLocally(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Makes trackIndex current, hands the playlist to the service with autoplay off and starts its
	 * play action with the index. The item is read from the list adapter, so refreshList has to
	 * have installed one first, and nothing is sent when that item or the service is missing.
	 * Clearing trackTitleView makes the next updatePlaybackUi take the title from the service. An
	 * unbound screen binds with the same intent; a bound one updates the UI at once.
	 */
	void playTrack(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem currentTrack = (AudioItem)getListAdapter().getItem(trackIndex);
		if((currentTrack != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			trackTitleView = null;
			if(!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	// Hands the freshly loaded playlist to the service, keeping its current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		// The service keeps its own playlist unless it already plays this one or matches the new
		// one. Its state is always copied onto the new playlist.
		if((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.isDebugEnabled();
				if(!servicePlaylist.isEqualTo(playlist)) {
					if(!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// If the service playlist's current index does not hold the service's current
					// item, that item is looked up in the new playlist, first as an item and then
					// by URI. Example: when old index 3 no longer holds the playing item and that
					// item sits at index 5 in the new list, the new playlist's current index
					// becomes 5; a result of -1 leaves it unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * The time view is looked up on first use; with no such view the text is dropped.
	 */
	void setTimeText(String text) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Localised name for a RingtoneManager type, used in toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * statusText is stored even when no title view is found, so the text survives into
	 * onSaveInstanceState.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a base playlist from the asset path with the current modes, makes it the manager's
	 * current playlist and sends EXPAND with the track resource arrays and SAVE_AFTER_EXPANDING.
	 * The spinner then shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the
	 * builder returns null, a toast is shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio42406_PlaylistManager.class);
		Playlist oldPlaylist = (new PlaylistBuilder(this)).setPath("Radio42406/radio_playlist_301216_315366_42406").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if(oldPlaylist != null) {
			Radio42406_PlaylistManager.setCurrentPlaylist(oldPlaylist);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42406_track_files);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42406_track_titles);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42406_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42406_track_types);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42406_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Saves the first visible row and its top offset so refreshList can restore them with
	 * setSelectionFromTop; a list at row 12 with that row 30 pixels above the top stores 12 and
	 * -30, and an empty list stores top 0. The playback state name and current index are added
	 * when a playlist exists.
	 */
	private void savePlaybackState() {
		int firstVis = getListView().getFirstVisiblePosition();
		View vv = getListView().getChildAt(0);
		int topY = vv == null ? 0 : vv.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", firstVis);
				editor.putInt("listTop", topY);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both sides exist and this playlist matches the service's playlist. Broadcast
	 * handling and prev and next all depend on this.
	 */
	final boolean isPlayingHere() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Acts only once the time view has been looked up; it stops the blink and forces the view
	 * visible.
	 */
	void resumeTimeDisplay() {
		if((progressTimer != null) && (currentTimeView != null)) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE returns false,
	 * which blocks TYPE_RINGTONE in setRingtone and hides that menu entry.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The share text comes from the first source available. The service's current title is used
	 * first, skipping the no_track placeholder, and its URL is added when shouldShareUri holds.
	 * Next comes the playlist's current item, and last the screen title.
	 */
	private Intent buildShareIntent() {
		String track = "";
		if((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getTrackTitle();
			if((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				track = getString(R.string.listening_to, title);
			}
			AudioItem nowPlaying = audioService.getCurrentItem();
			if((nowPlaying != null) && nowPlaying.shouldShareUri()) {
				if(track.length() > 0) {
					track = track + " ";
				}
				track = track + nowPlaying.getUri();
			}
		}
		else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			track = buildTrackLabel(playlist.getCurrentItem());
		}
		if(track.length() == 0) {
			track = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, track);

		return intent;
	}

	/**
	 * Before the menu exists only the request is recorded; onCreateOptionsMenu replays it once
	 * refreshMenuItem is found.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		}
		else {
			progressRequested = true;
		}
	}

	/**
	 * Looks the seek bar up if needed, then zeroes it and the time text.
	 */
	void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears a recorded request, so a menu built later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Runs only while isPlayingHere holds. The title is set only when trackTitleView is null, as
	 * after playTrack or onStop, and a position of -1 shows 0:00. While playing, any queued
	 * positionUpdater is removed before one is posted one second ahead, so this call leaves only
	 * one queued.
	 */
	final void updatePlaybackUi() {
		if((audioService != null) && isPlayingHere()) {
			if(audioService.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int seekPosition = audioService.getPosition();
				if(seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && (currentTimeView != null)) {
					currentTimeView.removeCallbacks(positionUpdater);
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static current playlist, so that is set before the
	 * SAVE intent starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.action.SAVE", null, this, Radio42406_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42406_playlist.json");
		Radio42406_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The blink marks the paused state; resumeTimeDisplay ends it.
	 */
	void pauseTimeDisplay() {
		if(progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the back press.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play hands the playlist to the service and plays its current
	 * index, 0 with no playlist, while pause and stop only send the service's actions. Prev and
	 * next go to the service only while isPlayingHere holds; otherwise they move the local
	 * playlist's cursor and redraw the list. Shuffle toggles, any mode other than SEQUENTIAL
	 * turning it off, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			int viewId = view.getId();
			if(viewId == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if(playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(viewId == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if(viewId == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else {
				if(viewId == R.id.prev) {
					if(isPlayingHere()) {
						startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
					}
					else if(playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				else if(viewId == R.id.next) {
					if(isPlayingHere()) {
						startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
					}
					else if(playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				else if(viewId == R.id.indicator_shuffle_box) {
					if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
					}
					else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
					}
				}
				else if(viewId == R.id.indicator_repeat_box) {
					RepeatMode mode;
					mode = getRepeatMode();
					switch(mode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * The item id carries the list position given in onCreateContextMenu; listOffset turns it into
	 * a playlist index and the group id picks the action. An id of -1 or an unknown group goes to
	 * the superclass, and every handled group returns true even when its checks fail.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ok;
		int selectedItem = item.getItemId();
		if(selectedItem != -1) {
			selectedItem = this.listOffset + selectedItem;
			int group = item.getGroupId();
			switch(group) {
				case 1:
					if(this.ringtoneEnabled) {
						this.setRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if(this.notificationEnabled) {
						this.setRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if(this.alarmEnabled) {
						this.setRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if(this.shareEnabled) {
						Intent intent = null;
						if(this.playlist != null) {
							AudioItem title = this.playlist.getItem(selectedItem);
							if(title != null) {
								String track = this.buildTrackLabel(title);
								track = track.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : track;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, track);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							this.startActivity(intent);
						}
					}
					break;

				case 6:
					if(this.playlist != null) {
						AudioItem item2 = this.playlist.getItem(selectedItem);
						if(item2 != null) {
							item2.getTrackType().isLiveStream();
							this.pendingTrackInfoItem = item2;
							this.showDialog(3);
						}
					}
					break;

				case 11:
					if(this.playlist != null) {
						AudioItem downloadItem = this.playlist.getItem(selectedItem);
						// Downloads need a downloadable, non-stream item; group 11 asks for
						// autoplay and group 12 does not, either through a bound cache service or
						// through a DOWNLOAD intent.
						if((downloadItem != null) && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(downloadItem.getUri(), false, true);
							}
							else {
								Intent intent2 = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent2.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", downloadItem.getUri());
								intent2.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
								this.startService(intent2);
							}
						}
					}
					break;

				case 12:
					if(this.playlist != null) {
						AudioItem downloadItem = this.playlist.getItem(selectedItem);
						if((downloadItem != null) && downloadItem.isDownloadable() && !downloadItem.getTrackType().isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(downloadItem.getUri(), false, false);
							}
							else {
								Intent intent2 = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent2.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", downloadItem.getUri());
								intent2.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
								this.startService(intent2);
							}
						}
					}
					break;

				case 13:
					if((this.playlist != null) && (this.audioCacheService != null)) {
						AudioItem downloadItem = this.playlist.getItem(selectedItem);
						if(downloadItem != null) {
							this.audioCacheService.cancelDownload(downloadItem.getUri());
						}
					}
					break;

				case 14:
					this.playTrack(selectedItem);
					break;

				case 15:
					this.playTrack(selectedItem);
					break;

				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				case 16:
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(selectedItem)) {
						this.audioService.syncPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;

				case 17:
					if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(selectedItem)) {
						this.audioService.syncPlaylist();
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;

				case 18:
					if(this.audioService != null && this.playlist != null) {
						boolean refresh = false;
						// Resetting progress on the current track also clears the service's
						// current track; on any other row it needs the cache service, and the list
						// redraws only when something changed.
						if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(selectedItem)) {
							this.audioService.syncPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.clearCurrentTrack();
							if(this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItemUri(selectedItem), 0);
							}
							refresh = true;
						}
						else if(this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(selectedItem), 0);
							refresh = true;
						}
						if(refresh) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if(this.playlist != null) {
						AudioItem downloadItem = this.playlist.getItem(selectedItem);
						if(downloadItem != null) {
							// The cached copy is deleted directly when the cache service is bound,
							// otherwise through a DELETE intent.
							if(this.audioCacheService != null) {
								this.audioCacheService.deleteCached(downloadItem.getUri());
							}
							else {
								Intent intent2 = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent2.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", downloadItem.getUri());
								this.startService(intent2);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			ok = true;
		}
		else {
			ok = super.onContextItemSelected(item);
		}
		return ok;
	}

	/**
	 * Builds the controls from the stub, wires the buttons, theme and background, and restores
	 * track info and spinner flags from saved state. If the manager is not already loading, an
	 * expandable playlist is loaded through it and a fixed one is built from the resource arrays
	 * at once. While the manager is loading, the screen waits for its broadcasts and shows the
	 * spinner if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if(controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if(titleView != null) {
					// An unparsable colour leaves the layout's text colour in place.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException ignored) {
					}
				}
			}
		}
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if(this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42406_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			// ARGB colour: alpha 0x7f, about half opacity, over gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean trackInfoActive;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress counts as showing track info, which makes the load below pass a
			// maximum age of 0.
			trackInfoActive = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoActive = false;
		}
		refreshPending = false;
		if(!Radio42406_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio42406_track_types, R.array.Radio42406_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist is reused for up to one day unless track info is being shown
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this).setPath("Radio42406/radio_playlist_301216_315366_42406")
						.setTracks(this, R.array.Radio42406_track_files, R.array.Radio42406_track_titles,
								R.array.Radio42406_track_descriptions, R.array.Radio42406_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
			if(savedInstanceState == null) {
				// Only a fresh start recomputes these; after recreation they came from the bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio42406_track_types, R.array.Radio42406_track_files);
			}
			if(Radio42406_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.initialize(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids are the raw list position, and group ids match the cases in
	 * onContextItemSelected. The ringtone entry also needs a cellular radio. A null item still
	 * gets the other entries under a generic header, and an invalid index gets no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedItem = info.position + this.listOffset;
		if((this.playlist != null) && this.playlist.isValidIndex(selectedItem)) {
			AudioItem item = this.playlist.getItem(selectedItem);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(this.ringtoneEnabled && this.hasCellularRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 shows track info and 3 is the indeterminate progress shown
	 * while info is fetched; trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new RadioClickResetListener(this))
						.setOnCancelListener(new RadioCancelResetListener(this)).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new RadioCancelTaskListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it reflects the track at menu creation time.
	 * The refresh item is kept only when needRefreshAction holds, and a spinner requested earlier
	 * is shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressRequested) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// listOffset turns the row into a playlist index; a negative result plays nothing.
		int trackIndex = listOffset + position;
		if(trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handled items return true. The shuffle items change the mode but leave ok false, so
	 * ActionBarHelper and then the superclass also see them, and the repeat items count as handled
	 * only when a playlist exists. Refresh saves the scroll position before expanding the playlist
	 * again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		boolean ok = false;
		int id = item.getItemId();
		switch(id) {
			case R.id.stop:
				if(this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				ok = true;
				break;

			case R.id.refresh:
				savePlaybackState();
				expandPlaylist();
				ok = true;
				break;

			case R.id.share:
				startActivity(this.buildShareIntent());
				ok = true;
				break;

			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				ok = false;
				break;

			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				ok = false;
				break;

			case R.id.repeat_mode_off:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					ok = true;
				}
				break;

			case R.id.repeat_mode_single:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					ok = true;
				}
				break;

			case R.id.repeat_mode_all:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					ok = true;
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				ok = true;
				break;

			default:
				break;
		}

		if(ok) {
			retVal = true;
		}
		else {
			if(ActionBarHelper.handleOptionsItem(this, item)) {
				retVal = true;
			}
			if(!retVal) {
				retVal = super.onOptionsItemSelected(item);
			}
		}
		return retVal;
	}

	/**
	 * Scroll position and playback state are stored on every pause, and retainingConfig is reset
	 * after onRetainNonConfigurationInstance set it.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		this.savePlaybackState();
		this.retainingConfig = false;
	}

	/**
	 * Dialog 2 shows each info field with its heading and rule only when its text is non-empty and
	 * falls back to track_has_no_title for the title; dialog 3 starts the fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 2) {
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new RadioScrollToRunnable(this, scrollView));
						}
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == 3) {
			// The fetcher depends on the item type: streams use StreamMetadataTask on the URL,
			// assets use MetadataTask on an opened descriptor, and anything else uses
			// FileInfoTask. infoLoadTask is kept so onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if(item != null) {
				if(item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					StreamMetadataTask task = new StreamMetadataTask(callback);
					infoLoadTask = task;
					task.execute(item.getUri());
				}
				else {
					pendingTrackInfoItem = item;
					RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, item);
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoLoadTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getAssetFolder() : null;
							// Asset files are opened under the playlist's asset folder when one is
							// set: folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + path : path;
							task.execute(getAssets().openFd(assetPath));
						} catch(IOException e) {
							// If the asset cannot be opened, the fetch is dropped and
							// RadioTrackInfoRunnable is posted for the item instead.
							e.printStackTrace();
							infoLoadTask = null;
							pendingTrackInfoItem = null;
							if(handler != null) {
								handler.post(new RadioTrackInfoRunnable(this, item));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(callback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if(handler != null) {
				// With no pending item, an error toast runnable is posted.
				handler.post(new ErrorToastRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED status from the manager expands again and SAVED
	 * reloads with a one-day limit, while other statuses leave the playlist alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio42406_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume applies it to the list once.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set before the superclass call; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys here match the reads in onCreate and onRestoreInstanceState; the dialog's scroll offset
	 * is read live only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with the START action unless a binding exists or is in progress, and
	 * registers the three receivers, each only if its field is null so repeated starts do not
	 * register twice. updatePlaybackUi then does nothing until the service is known.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio42406$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio42406$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42406.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio42406$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, then unbinds, unregisters
	 * every receiver and stops the position updater. trackTitleView and seekBar are dropped so
	 * they are looked up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(this.playlistExpandable && !Radio42406_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}
		if(this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		if(this.serviceBound) {
			this.unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if(this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if(this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	/**
	 * Cancels any track info fetch, drops the service reference and clears the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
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
	protected void onUserLeaveHint() {
	}

}
