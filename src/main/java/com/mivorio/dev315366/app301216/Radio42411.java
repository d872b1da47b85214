/*
 * Runs a list screen for one radio playlist that drives a separate audio service and mirrors its
 * state. onCreate either builds the playlist straight from resource arrays or, for an expandable
 * playlist, asks Radio42411_PlaylistManager to load or expand it. Those results come back through
 * broadcast receivers that onStart registers and onStop removes. Buttons, list taps and context
 * items become intents to the service, sent after the playlist is handed over. The playlist,
 * audioService, statusText and the view fields are shared with the receivers, and shuffle and
 * repeat modes live in shared preferences so later starts reuse them.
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
import android.widget.ListAdapter;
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

public class Radio42411 extends SherlockListActivity implements View.OnClickListener {
	static boolean useStyledActionBar = true;
	/**
	 * One styler shared by every instance; onCreate asks it for the action bar style of the list
	 * theme.
	 */
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();
	
	/**
	 * -1 marks the theme as not resolved yet; onCreate fills it in from ActionBarHelper and keeps
	 * it from then on.
	 */
	int themeResId = -1;
	
	private CacheRefreshTask2 playlistLoadTask;

	/**
	 * Task fetching details for the track info dialog; onPrepareDialog starts it and onDestroy
	 * cancels it.
	 */
	AudioLoadTask trackInfoTask;
	/**
	 * Item whose details the progress dialog is fetching; the context action stores it before
	 * showing that dialog, and it survives recreation through the saved state bundle.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The trackInfo strings are what the track info dialog shows; a null or empty field hides its
	 * whole section, and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track info dialog is meant to be visible; it decides whether the dialog's
	 * scroll offset is saved and whether the playlist load at creation drops the 24-hour age
	 * limit.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll offset of the track info dialog, written in onSaveInstanceState and read
	 * back in onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	
	/**
	 * The playlist this screen shows; null until it is built in onCreate or arrives from the
	 * playlist manager, and replaced wholesale by the playlist receiver.
	 */
	Playlist playlist;
	/**
	 * Refreshed from the default play mode preference on every onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int positionOffset;

	/**
	 * Refresh menu item, kept only when the refresh action is needed; while it is null,
	 * showRefreshProgress records the request in progressVisible instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and restored
	 * with the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the playlist comes from the playlist manager instead of straight from resources;
	 * it gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request for updateListView to autoplay the first track; onCreate clears it, and
	 * updateListView clears it again after acting on it.
	 */
	boolean needsPlaylistSync;
	/**
	 * Bound playback service, or null when not connected; onDestroy drops it, and callers test it
	 * for null directly or through isServicePlayingThisPlaylist.
	 */
	AudioService audioService;
	AudioCacheStore pendingTask;
	/**
	 * Cache service if connected; when null, downloads and deletions are sent as intents to
	 * AudioCacheService instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Seek bar and time view are looked up lazily on first use; onStop clears the seek bar so it
	 * is found again after the next start.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * Single toast reused by showToast, so a new message replaces the current text instead of
	 * queueing a second toast.
	 */
	private Toast toast = null;
	
	public Radio42411() {
	}

	/**
	 * Builds the share text for one item: the title with any artist, album and year in
	 * parentheses, plus the item's URI when it should be shared, all wrapped in the listening_to
	 * format. For title Song, artist A, no album and year 1999 the inner text is Song (A, 1999). A
	 * null item formats an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String message = "";
				
		String tracktrackTitle;
		String trackAlbum;
		String trackArtist;
		String trackYear;

		boolean hasTrackAlbum;
		boolean hasTrackArtist;
		boolean hasTrackYear;
		
		if (item != null) {
			tracktrackTitle = item.getTitle();
			// Without a title only the file name is used, and artist, album, year and shouldShareUri
			// are ignored. If the file is empty too, the message stays "".
			if (tracktrackTitle == null || tracktrackTitle.length() <= 0) {
				tracktrackTitle = item.getUri(); 
				if (tracktrackTitle != null && tracktrackTitle.length() > 0) {
					tracktrackTitle = item.getUri();
					message = tracktrackTitle;
				} else {
					message = "";
				}
			} else {
				trackArtist = item.getArtist();
				trackAlbum = item.getAlbum();
				trackYear = item.getYear();
				
				hasTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;
				hasTrackArtist = trackArtist != null && trackArtist.length() > 0;
				hasTrackYear = trackYear != null && trackYear.length() > 0;
				
				// Parentheses appear only if at least one of artist, album or year is non-empty;
				// the fields join with a comma and a space in that fixed order, skipping blanks,
				// so album Best with year 2001 gives Title (Best, 2001).
				if (hasTrackArtist  || hasTrackAlbum || hasTrackYear) {
					message = tracktrackTitle + " (";
					if (hasTrackArtist) {
						message = message + trackArtist;
						
						if (hasTrackAlbum) {
							message = message + ", " + trackAlbum;
						}
						if (hasTrackYear) {
							message = message + ", " + trackYear;
						}
					} else if (hasTrackAlbum) {
						message = message + trackAlbum;
						if (hasTrackYear) {
							message = message + ", " + trackYear;
						}
					} else if (hasTrackYear) {
						message = message + trackYear;
					}
					
					message = message + ")"; 
				} else {
					message = tracktrackTitle;
				}

				// The URI goes after a single space, or stands alone when the text so far is
				// empty.
				if (item.shouldShareUri()) {
					if (message.length() > 0) {
						message = message + " ";
					}
					message = message + item.getUri();
				}
			}
		}

		message = getString(R.string.listening_to, message);
		return message;
	}

	/**
	 * Attaches the playlist to the list, restores the saved scroll position and may start
	 * playback. The first call creates a PlaylistAdapter; later calls swap the playlist into the
	 * existing adapter, which is cast to PlaylistAdapter.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42411);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Reads the position written by saveListPosition from this activity's own preferences,
			// defaulting to the top row with no offset; it scrolls getListView() and not the view
			// passed in.
			SharedPreferences savedInstanceState = getPreferences(Context.MODE_PRIVATE);
			if (savedInstanceState != null) {
				int index = savedInstanceState.getInt("listIndex", 0);
				int top = savedInstanceState.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Runs only when a sync was requested and both the playlist and the service exist; the
			// flag is cleared even when nothing is played, so the check happens once per request.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playlistWasReloaded = playlist.matches(audioService.getPlaylist());
				
				// Autoplay of track 0 happens when the service is stopped, or when it is paused and
				// holds a different playlist.
				if (audioService.isStopped() || (audioService.isPaused() && playlistWasReloaded == false)) {
					// Automatically start playing the first track in the playlist
					playTrack(0);
				}
	
				needsPlaylistSync = false;
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track and state
	void syncServicePlaylist(Playlist loadedPlaylist) {
		// Needs both the service and the loaded playlist; with either one null nothing is handed
		// over.
		if (audioService != null && loadedPlaylist != null) {
			Playlist existingPlaylist = audioService.getPlaylist();
			if (existingPlaylist != null) {
				Playlist.isDebugEnabled();
				// When the service's playlist equals the playlist this screen had, the index
				// lookup is skipped and only the playback state is copied. Otherwise the loaded
				// playlist must match the service's one, or the method returns and leaves the
				// service's playlist alone.
				if (!existingPlaylist.isEqualTo(playlist)) {
					if (!existingPlaylist.matches(loadedPlaylist)) {
						return;
					}
					
					// Try to match track by index
					int currentTrackIndex = existingPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(existingPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						// Try to match track by item, then by file
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = loadedPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = loadedPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							// With no current item in the service there is nothing to match, so no
							// index is carried over.
							currentTrackIndex = -1;
						}
					}
					
					// Example: the service's playlist says index 2 but the service plays another
					// item, which sits at index 5 of the loaded playlist; the item search returns
					// 5 and the loaded playlist moves to 5. If neither search finds it, the index
					// is -1 and the loaded playlist keeps its own current index.
					if (loadedPlaylist.isValidIndex(currentTrackIndex)) {
						// The item was found; set it as the current track
						loadedPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				
				// Copying the service's state lets the new playlist object show the same paused or
				// playing state; this also runs when the two playlists are equal.
				loadedPlaylist.setPlaybackState(audioService.getState());
			}
			
			// Also reached when the service had no playlist at all, so a first load is handed
			// straight over.
			audioService.setPlaylist(loadedPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * True only with a connected cache service, a non-empty URI and an existing file at the local
	 * path the cache service gives for that URI.
	 */
	boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, then stores its name
	 * under PLAYLIST_MODE, which getPlaylistMode reads before anything else. A null or empty
	 * message shows no toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode playMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playMode);
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
		if (prefs !=  null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// commit writes synchronously, so a getPlaylistMode call right after this sees the
				// new value.
				edit.putString("PLAYLIST_MODE", playMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service is told through its own setRepeatMode and
	 * the name goes under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE);
		if (prefs !=  null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Null or empty messages are ignored; the toast is created on first use with empty text and
	 * then only has its text replaced.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, with maxAge sent in
	 * milliseconds. The outcome arrives as a loaded or not-loaded broadcast handled by the
	 * playlist receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.action.LOAD", null, this,
				Radio42411_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42411_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream and, for ringtones only, that the device is a
	 * phone; each failure shows a long toast. When all pass, SetRingtoneService receives the item,
	 * the asset folder and the sound type.
	 */
	private void setItemAsSound(int listIndex, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
	
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String mediaType = getSoundTypeName(soundType);
						String message = getString(R.string.unable_to_set_live_stream, mediaType);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent msg = new Intent(this, SetRingtoneService.class);
						msg.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", item);
						msg.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						msg.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(msg);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws for any type other than alarm, notification or ringtone, so
			// callers must pass one of those.
			String mediaType = getSoundTypeName(soundType);
			String message = getString(R.string.unable_to_set_no_external_storage, mediaType);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Compares playlists only, not playback state, so it is true while the service holds this
	 * playlist even when paused or stopped, and false if either side is missing.
	 */
	final boolean isServicePlayingThisPlaylist() {
		boolean playlistIsCurrent =
				audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
		return playlistIsCurrent;
	}

	/**
	 * Makes the index current, hands the playlist to the service with autoplay off and starts its
	 * play action for that index. The item is read through the list adapter, so the adapter must
	 * already be set, which updateListView does.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem itemToPlay = (AudioItem)getListAdapter().getItem(index);

		// Without an item or a connected service, only the local current index changes.
		if (itemToPlay != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updatePlaybackUi take the title from
			// the service again.
			trackTitleView = null;

			// When not yet bound, the same play intent is used to bind, and serviceBinding stops
			// onStart from binding a second time; when already bound, the UI is refreshed at once.
			if (serviceBound == false) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Cached title view; null means it must be looked up again, and updatePlaybackUi treats null
	 * as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;

	/**
	 * Looks the time view up on first use; if the layout has none, the call does nothing.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for the toasts in setItemAsSound.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String name;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * Timer whose blinking, started by blinkCurrentTime while paused, toggles the time view
	 * through SecondToggleVisibilityRunnable.
	 */
	ProgressTimer positionTimer = new ProgressTimer(new SecondToggleVisibilityRunnable(this));

	// Stops the position timer and shows the current time
	void showCurrentTime() {
		// Acts only once the time view has been found by setCurrentTime; stopping the blink then
		// forces the time visible, so it cannot stay hidden mid-toggle.
		if (positionTimer != null && currentTimeView != null) {
			positionTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void blinkCurrentTime() {
		if (positionTimer != null) {
			positionTimer.startBlinking();
		}
	}

	/**
	 * Rewinds the seek bar and time text to zero, looking the seek bar up first when onStop has
	 * cleared it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Shows exactly one of play and pause: pause only when the argument is true and the service
	 * holds this playlist, play otherwise. Example: a Playing broadcast passes true and shows
	 * pause, while a Stopped broadcast passes false and shows play whatever the service holds.
	 */
	void updatePlayPauseButtons(boolean isTransient) {
		boolean playing = isTransient && isServicePlayingThisPlaylist();
		if (imageButtonPlay == null) {
			imageButtonPlay = (ImageButton)findViewById(R.id.play);
		}
		
		if (imageButtonPlay != null) {
			if (playing == true) {
				imageButtonPlay.setVisibility(View.GONE);
			} else {
				imageButtonPlay.setVisibility(View.VISIBLE);
			}
		}
		
		if (imageButtonPause == null) {
			imageButtonPause = (ImageButton)findViewById(R.id.pause);
		}
		
		if (imageButtonPause != null) {
			if (playing == true) {
				imageButtonPause.setVisibility(View.VISIBLE);
			} else {
				imageButtonPause.setVisibility(View.GONE);
			}
		}
	}

	private ImageButton imageButtonPlay;
	private ImageButton imageButtonPause;
	private ImageButton imageButtonStop;
	private ImageView backgroundImage;
	
	/**
	 * Handler created with the activity, used by onPrepareDialog to post the track info result or
	 * an error toast after preparation.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Posted on the time view one second ahead by updatePlaybackUi and removed again in onStop.
	 */
	Runnable positionUpdater = new SecondProgressUpdateRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityTracker is told before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons and mode indicators. Transport buttons go to the service as
	 * intents. When the service holds another playlist, prev and next only move the local current
	 * index and redraw the list, and with no playlist they show an error toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The play button first hands over this playlist, then plays its current
					// index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
	
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingThisPlaylist()) {
					// Go to the previous track and start playing that
					Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingThisPlaylist()) {
					// Go to the next track and start playing that
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode playMode = getPlaylistMode();
					
				if (playMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each
				// new mode.
				switch (repeatMode) {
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

	/**
	 * Each flag both adds its context menu entry and allows its handling; only sharing is on, so
	 * ringtone, notification and alarm selections are ignored.
	 */
	private boolean contextRingtoneEnabled = false;
	private boolean contextNotificationEnabled = false;
	private boolean contextAlarmEnabled = false;
	private boolean contextShareEnabled = true;
	
	/**
	 * The menu item id holds the list position and the group id picks the action; positionOffset
	 * is added to reach the playlist index. Id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		int listIndex = item.getItemId();

		if (listIndex != -1) {
			// Add the list offset to get the playlist track index
			listIndex += positionOffset;
			
			switch (item.getGroupId()) {
			case 1:
				if (contextRingtoneEnabled) {
					setItemAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (contextNotificationEnabled) {
					setItemAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (contextAlarmEnabled) {
					setItemAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Sharing builds the same text as buildNowPlayingText, falls back to the app title
				// in listening_to form when that text is empty, and sends it as plain text.
				if (contextShareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							String description = buildNowPlayingText(audioItem);
							if (description.length() == 0) {
								description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
							}
							
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
		
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Groups 11 and 12 download a downloadable, non-live item, with autoplay requested in
			// 11 and not in 12; the request goes straight to the cache service when connected,
			// else as a download intent.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a connected cache service; there is no intent route for it.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(listIndex);
				break;
			case 15:
				playTrack(listIndex);
				break;
			// Pause acts only when the service holds this playlist and the chosen row is its
			// current track; other rows are ignored.
			case 16:
				if (audioService != null && playlist != null) {
					boolean playlistIsCurrent =
							playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex);
					if (playlistIsCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
	
						Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// Stop follows the same rule as pause, using the service's stop action.
			case 17:
				if (audioService != null && playlist != null) {
					boolean playlistIsCurrent =
							playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex);
					if (playlistIsCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// On the current track of the service's playlist this clears the service's track and
			// resets the cached progress to 0. On any other row it only resets the cached
			// progress, and only with a connected cache service. The list redraws when anything
			// changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean needsUpdate = false;
					boolean playlistIsCurrent =
							playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex);
					if (playlistIsCurrent) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						
						audioService.clearCurrentTrack();
						needsUpdate = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listIndex), 0);
							needsUpdate = true;
						}
					}
					
					if (needsUpdate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, directly or through a delete intent when the cache service
			// is not connected.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Stores the item and opens the progress dialog; preparing that dialog starts the
			// fetch of its details.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Sets up layout, controls, theme and background, restores track info state, then obtains the
	 * playlist. The playlist comes from resources at once or, when expandable, from the playlist
	 * manager asynchronously; if the manager is already busy, this waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Substitute the common music controls from the template
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With no inflated id, the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View controlsLayout = stub.inflate();
			// If inflation yields no view the stub is hidden so it takes no space.
			if (controlsLayout == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controlsLayout.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse is ignored, and the layout's own color stays.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (imageButtonPlay == null) {
			imageButtonPlay = (ImageButton)findViewById(R.id.play);
		}
		if (imageButtonPlay != null) {
			imageButtonPlay.setOnClickListener(this);
		}
		
		if (imageButtonPause == null) {
			imageButtonPause = (ImageButton)findViewById(R.id.pause);
		}
		if (imageButtonPause != null) {
			imageButtonPause.setOnClickListener(this);
		}
		
		if (imageButtonStop == null) {
			imageButtonStop = (ImageButton)findViewById(R.id.stop);
		}
		if (imageButtonStop != null) {
			imageButtonStop.setOnClickListener(this);
		}

		String themeName = "list";

		// Resolved only while still -1, so a value set earlier is kept.
		if (themeResId == -1) {
			themeResId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, actionBarStyler.getStyle(this, themeName));
			ActionBarHelper.applyTheme(this, actionBar, themeResId);
		}

		ListView listView = getListView();
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Substitute the background image from the template
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42411_background_image);
		}

		// The activity background consists of a background image and a semi-transparent overlay.

		// Substitute the semi-transparent frosting view from the template
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as being restored if a fetch was pending or the dialog was open;
			// either one drops the load age limit below.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The saved title is shown right away, before the service reports anything.
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			
			// A refresh spinner pending before recreation is shown once onCreateOptionsMenu has
			// the menu item.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		
		// No autoplay request at creation, so the updateListView calls made here start no
		// playback.
		needsPlaylistSync = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file and the
		// refresh button is enabled; otherwise the playlist is built here from the resource arrays
		// with the stored modes and shown at once.
		if (Radio42411_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio42411_track_types, R.array.Radio42411_track_files);
					
			if (playlistExpandable) {
				needRefreshAction = true;	// We'll need a refresh button to force expanding the playlist
				// Example: a fresh start with no track info passes 86400000 milliseconds, while
				// shown or pending track info passes 0.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);	// 24 hours
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setPath("Radio42411/radio_playlist_301216_315366_42411")
						.setTracks(this, R.array.Radio42411_track_files, R.array.Radio42411_track_titles,
								R.array.Radio42411_track_descriptions, R.array.Radio42411_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				updateListView(listView);
			}
		} else {
			// The manager is busy, so its result will arrive as a broadcast; only a fresh start
			// recomputes the flags, since a recreated activity restored them, and a running
			// expansion shows the spinner.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio42411_track_types,
						R.array.Radio42411_track_files);
			}

			if (Radio42411_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.initialize(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			// The display rotation is recorded at creation.
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the row menu only for a valid playlist index, titled with the track's title. Each
	 * entry carries the list position as its id, so onContextItemSelected adds positionOffset
	 * again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Add the list offset to get the playlist track index
        int itemId = info.position + positionOffset;
        
		if (playlist != null && playlist.isValidIndex(itemId)) {
			AudioItem itemToPlay = playlist.getItem(itemId);
			if (itemToPlay != null) {
				menu.setHeaderTitle(itemToPlay.getTitle());
				
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, which is checked again when it is chosen.
			if (contextRingtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (contextNotificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (contextAlarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (contextShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
	 * while details load; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can fill and
			// read it.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
			.setOnCancelListener(new ResetFlagOnCancel(this))
			.create();
			break;
		}
		case 3: {
			dialog = new ProgressDialog(this);
			final ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelTaskOnCancel.
			progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * While false, the share action is removed from the options menu.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * Inflates the radio menu and then the default menu. The refresh item is kept and remembered
	 * only when needRefreshAction is set, and a spinner requested before the menu existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareMenuEnabled == true) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareMenu.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);		
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		boolean addRefreshButton = this.needRefreshAction;
		if (addRefreshButton == true) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressVisible == true) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			
			menu.removeItem(R.id.refresh);
		}		

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info fetch, forgets the pending item and the service, and removes
	 * the background image's drawables so the view no longer holds the bitmap.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Plays the tapped row after adding positionOffset; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Add the list offset to get the playlist track index
		int trackIndex = position + positionOffset;
		
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Connection object for the bound service; serviceBound is true while bound and serviceBinding
	 * marks a bind request in flight, and onStop resets both.
	 */
	private ServiceConnection audioServiceConnection = new SecondPlayerServiceConnection(this);
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Handles repeat, shuffle, refresh, stop and share items; anything left unhandled goes first
	 * to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		// Repeat choices need a playlist; without one the item is left unhandled for the later
		// handlers.
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items apply the mode but still report unhandled, so ActionBarHelper and the
			// superclass also see them.
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		}
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.refresh: {
			// The list position is saved first so updateListView can restore it after the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		}		
		case R.id.share: {
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		}
		default: {
			handled = false;
			break;
		}
		}

		if (handled == false) {
			// Give the action bar helper a chance to handle this menu item
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			}
		}

		if (handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Saves the list position after the superclass pause and clears the configuration change flag
	 * set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		saveListPosition();
	
		configChanging = false;
	}

	/**
	 * Fills dialog 2 from the stored track info, and for dialog 3 starts the task that fetches
	 * that info.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Each section has a heading, a divider and a text view; all three show when the value is
		// non-empty and all three are gone otherwise, while an empty title shows a placeholder
		// instead.
		if (id == 2) {
			if (showingTrackInfo == true && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				TextView view = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				view = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				view = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				view = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll step is posted to the scroll view's message queue, so it
							// runs after preparation instead of during it.
							scrollView.post(new ScrollToPosition(this, scrollView));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (view != null) {
							view.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The fetch depends on the item: live streams read stream metadata from the URI,
			// assets are opened through the asset manager, and other items go to FileInfoTask.
			// Each result goes to a callback bound to this activity and the item.
			if (pendingTrackItem != null) {
				final AudioItem item = pendingTrackItem;
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					SecondPlayerMetadataCallback callback =
						new SecondPlayerMetadataCallback(this, item);
					StreamMetadataTask task = new StreamMetadataTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					SecondTrackInfoCallback callback = new SecondTrackInfoCallback(this, item);

					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						
						try {
							String audioFile = item.getUri();
							// Asset paths get the playlist's asset folder prefixed when it is
							// non-empty, so folder radio and file a.mp3 open radio/a.mp3.
							String audioFolder = playlist != null ? playlist.getAssetFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								audioFile = audioFolder + "/" + audioFile;
							}
							AssetFileDescriptor fd = getAssets().openFd(audioFile);
							task.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and TrackInfoUpdater is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// No pending item means nothing to fetch, so an error toast is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the manager's status decides what to refresh: an expanded playlist
	 * is expanded again, a saved one is loaded with the 24-hour limit, and any other status
	 * changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio42411_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);	// 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it once and clears it.
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			ListView lv = getListView ();
			lv.onRestoreInstanceState (listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	private boolean configChanging;
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	private static final String LIST_STATE_KEY = "listState";
	
	/**
	 * Saves the list scroll state, the track info fields and dialog flag, the spinner and refresh
	 * flags, and the status text. The dialog's scroll offset is written only while the dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)  {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable(LIST_STATE_KEY, listState);
				
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
				
		if (showingTrackInfo == true && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}
	
	private Radio42411$AudioServiceReceiver audioServiceReceiver;

	String statusText;
	
	/**
	 * Stores the text in statusText, which the receivers and onSaveInstanceState read, then shows
	 * it if the title view exists.
	 */
	void setTrackTitle(String statusText) {
		this.statusText = statusText;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Refreshes title, time and buttons from the service, only while it holds this playlist.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && this.isServicePlayingThisPlaylist()) {
			boolean isPlayerInitialized = audioService.hasCurrentTrack();
			if (isPlayerInitialized == true) {
				// The title is taken from the service only when the title view has not been looked
				// up yet, which playTrack and onStop force by clearing it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				
				int pos = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (pos != -1) {
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					setCurrentTime("0:00");
				}
				
				// Position updates are scheduled only while the service is actually playing.
				if (audioService.isPlaying() == true) {
					if (currentTimeView != null) {
						// Removing before posting keeps at most one pending update, first due one
						// second later.
						currentTimeView.removeCallbacks(positionUpdater);
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}

			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}

	/**
	 * Publishes the playlist through the manager's static current playlist before starting the
	 * save request; the playlist receiver gets a saved broadcast afterwards.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.action.SAVE", null, this,
				Radio42411_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42411_playlist.json");
		Radio42411_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	boolean autoPlayPending;

	boolean multiContext = false;

	private ServiceConnection audioCacheServiceConnection = new SecondCacheServiceConnection(this);
	
	/**
	 * Binds the audio service unless bound or a bind is pending, registers each of the three
	 * receivers if not yet registered, then refreshes the playback UI.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeResId);

		this.playbackType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (serviceBound == false && serviceBinding == false) {
			serviceBinding = true;
			
			// The bind intent uses BIND_AUTO_CREATE, so the service is created if it is not
			// running.
			Intent intent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
			// Receivers are registered once per start, because onStop unregisters them and sets
			// the fields back to null.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio42411$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio42411$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio42411$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updatePlaybackUi();
	}

	private Radio42411$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio42411$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Undoes onStart: saves an expandable playlist when the manager is not already saving or
	 * expanding, unbinds, unregisters the receivers, stops position updates and drops cached
	 * views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist unless the playlist manager is already saving or expanding it
		if (playlistExpandable == true) {
			if (Radio42411_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		if (serviceBound == true) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Cleared views are looked up again after the next start; clearing the title view also
		// makes updatePlaybackUi reload the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityTracker.activityStopped(this);
	}

	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
	 * local playlist's, the service's, and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// valueOf throws IllegalArgumentException for a stored name that is not a constant;
		// setPlaylistMode only writes constant names.
		String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;

		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playMode = audioService.getPlaylistMode();
			} else {
				playMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playMode;
	}

	/**
	 * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
	 * service's, and OFF.
	 */
	final RepeatMode getRepeatMode() {
		// The same rule holds for REPEAT_MODE, which setRepeatMode writes.
		String storedMode = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
		RepeatMode repeatMode = storedMode != null ? RepeatMode.valueOf(storedMode) : null;

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null && audioService.getPlaylist() != null) {
				repeatMode = audioService.getPlaylist().getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Stores the first visible row and its top offset in this activity's preferences, plus the
	 * playlist's state and current index. Example: row 4 scrolled 12 pixels above the top saves 4
	 * and -12, which updateListView passes to setSelectionFromTop.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int positionTop = (item == null ? 0 : item.getTop());
		
		SharedPreferences savedInstanceState = getPreferences(Context.MODE_PRIVATE);
		if (savedInstanceState != null) {
			SharedPreferences.Editor savedInstanceStateEditor = savedInstanceState.edit();
			if (savedInstanceStateEditor != null) {
				savedInstanceStateEditor.putInt("listIndex", position);
				savedInstanceStateEditor.putInt("listTop", positionTop);
				
				if (playlist != null) {
					savedInstanceStateEditor.putString("playerState", playlist.getPlaybackState().name());
					savedInstanceStateEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				savedInstanceStateEditor.commit();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private boolean progressVisible;
	
	/**
	 * Shows the spinner in the refresh item if it exists; otherwise sets progressVisible so
	 * onCreateOptionsMenu shows it once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}
	
	/**
	 * Removes the spinner and drops any pending request for it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressVisible = false;
	}
	
	/**
	 * Starts a playlist expansion: builds a playlist shell with the path and the current modes,
	 * publishes it as the manager's current playlist, then sends the resource array ids and file
	 * name with saving after expansion. The result returns as an expanded or error broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app301216.Radio42411.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio42411_PlaylistManager.class);
		
		Playlist toBeExpanded = new PlaylistBuilder(this)
				.setPath("Radio42411/radio_playlist_301216_315366_42411")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if (toBeExpanded != null) {
			Radio42411_PlaylistManager.setCurrentPlaylist(toBeExpanded);
			
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42411_track_files);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42411_track_titles);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio42411_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42411_track_types);
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42411_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			// If no playlist could be built, a toast is shown and the list is refreshed with the
			// playlist it already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(this.getListView());
		}
	}

	private Parcelable listState;

	/**
	 * Without a TelephonyManager the device counts as a phone; otherwise any phone type but NONE
	 * does.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		boolean phoneAvailable = telephonyManager == null ? true : (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return phoneAvailable;
	}

	/**
	 * Share text comes from the service's current track first: its title unless it is the no-track
	 * text, then the URI if the item allows it. Without a service track the playlist's current
	 * item is described, and an empty result falls back to the app title. Example: title Song with
	 * a shareable URI gives the listening_to text, a space and the URI.
	 */
	private Intent createShareIntent() {
		String description = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (description.length() > 0) {
					description = description + " ";
				}
				description = description + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			description = buildNowPlayingText(item);
		}
		
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return shareIntent;
	}
}
