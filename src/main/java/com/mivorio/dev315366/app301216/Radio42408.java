/*
 * Runs a radio playlist screen: a track list with play, pause and stop controls, a seek bar and a
 * time display. Playback is backed by AudioService, and Radio42408_PlaylistManager loads, expands
 * and saves the playlist. Commands go out as intents started on those services, and results come
 * back as broadcasts to three receivers that onStart registers and onStop unregisters. Those
 * receivers write into this activity's package-private fields such as playlist, audioService,
 * seekBar and statusText. The playlist is either built in memory from resource arrays or loaded or
 * expanded asynchronously and delivered later, so many methods check playlist and audioService for
 * null first. Shuffle and repeat modes are stored in shared preferences and take precedence over a
 * playlist's own modes.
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

public class Radio42408 extends SherlockListActivity implements View.OnClickListener {	
	/** Manages the action bar theme for this list. */
	static private ActionBarStyler themeManager = new ActionBarStyler();
    
	/** The menu option to refresh the playlist. Used to show a progress indicator. */
	private MenuItem refreshItem;
	
    /**
     * Control buttons are looked up lazily: each method that uses one runs findViewById again only
     * while its field is still null.
     */
    private ImageButton playButton, pauseButton, stopButton;
    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    private Radio42408CacheSyncTask trackInfoTask;
	private TextView trackTitleView;
	/**
	 * Filled lazily by setCurrentTime. stopBlinking does nothing until it is set, and onStop
	 * removes pending position updates from it.
	 */
	TextView currentTimeView;
	/**
	 * Filled only by resetProgress and cleared in onStop; the service receiver checks it for null
	 * before moving it.
	 */
	SeekBar seekBar;
    private Radio42408$AudioServiceReceiver audioServiceReceiver;
    private Radio42408$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio42408$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Replaced on every onStart by the preferred play mode.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/** Used to show messages in this activity. */
	private Toast toast = null;

    /** True if we are bound to AudioService. */
    boolean serviceConnected = false;
	/** True if we have requested that the service be bound. */
    private boolean bindRequested = false;
	/** Track info dialog. */
	boolean showingTrackInfo;
	/**
	 * Track whose details dialog 3 is loading. It is saved in the instance state so a recreated
	 * activity knows a lookup was under way, and it is cleared on a failed open and in onDestroy.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Details shown by dialog 2; onSaveInstanceState writes these strings and onCreate reads them
	 * back.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the details dialog; written to the saved state only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata task started by onPrepareDialog for dialog 3; cancelled in onDestroy.
	 */
	AudioLoadTask trackInfoLoader;
    /** Enables setting items on the context menu as the ringtone. */
    private boolean ringtoneEnabled = false;
    /** Enables setting items on the context menu as the notification sound. */
    private boolean notificationSoundEnabled = false;
    /** Enables setting items on the context menu as the alarm sound. */
    private boolean alarmSoundEnabled = false;
    /** Enables sharing items on the context menu with other apps. */
    private boolean shareEnabled = true;
	/** Enables using the ShareActionProvider instead of the xml menu. */
	private boolean shareProviderEnabled = false;
	boolean playRequested = false;
    
    /**
     * Replaced as a whole by PlaylistManagerReceiver when the manager delivers a list. For an
     * expandable playlist it stays null until then.
     */
    Playlist playlist;
	/** True if the playlist is loaded, saved and expanded through the playlist manager. */
    private boolean playlistExpandable;
    /** The list must be refreshed once the playlist and the service are available. */
	boolean listNeedsRefresh;
	
    AudioCacheStore loadTask;
	/**
	 * When null, download and delete fall back to starting AudioCacheService with intents, while
	 * cancel and progress reset are skipped.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/** Service to play audio. Retrieved via the service connection. */
	AudioService audioService;
	
	static boolean firstLaunch = true;		
	/**
	 * The same connection object is passed to bindService and unbindService, as Android requires
	 * to release the binding.
	 */
	private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
	
	/**
	 * Posts the track-info reset and error runnables so they run after onPrepareDialog has
	 * returned.
	 */
	private final Handler handler = new Handler();
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set from the playlist's
	 * expandability in onCreate or restored from saved state.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Last text passed to setTrackTitle, kept even while the title view is missing. It is saved in
	 * the instance state and compared with the no_track string by the service receiver.
	 */
	String statusText;

	/** Updates the current time display. */
    Runnable positionUpdater;

	/** Manages the display of the current track time. */
	ProgressTimer progressTimer;
    
    /** Display rotation from the last call to onCreate(). */
    private int displayRotation = -1;
    
    /** True if the refresh progress indicator must be shown once the menu item exists. */
    private boolean progressVisible;
    
	/**
	 * Added to adapter row positions to get playlist indexes: with an offset of 0, list row 3 is
	 * playlist track 3.
	 */
	private int listOffset;
    /**
     * Set by onRestoreInstanceState, then applied once in onResume and cleared.
     */
    private Parcelable listState;
    
    /**
     * Creates the service connections and the position and blink helpers before onCreate, each
     * given this activity, so onStart can bind at once and the timer exists before any broadcast
     * arrives.
     */
    public Radio42408() {
        super();
    
        playerConnection = new PlaybackServiceConnectionV2(this);
        cacheConnection = new CacheServiceConnectionV2(this);

        // Updates the current time view.
        positionUpdater = new ProgressUpdaterV2(this);
        
        // Manages display of the time.
        progressTimer = new ProgressTimer(new BlinkRunnableV2(this));
    }

	/**
	 * Builds the views, then decides where the playlist comes from: the saved bundle first, then,
	 * unless the playlist manager is busy, either an asynchronous load for an expandable list or
	 * an in-memory list built from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the player controls into the layout.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView)controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the layout's text color
					}
				}
			}
		}

		// Each lookup runs only while its field is still null, so views already found are reused.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme is resolved once per instance; later onStart calls reuse themeId when updating
		// the action bar.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeManager.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42408_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color with alpha 0x7F (127 of 255): a dark grey drawn at about half opacity
			// over the background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored if a lookup was in progress or the details dialog was
			// open; this also changes the age limit passed to loadPlaylist below.
			restoringTrackInfo = gettingTrackInfo != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Restores and shows the last title before any service broadcast arrives.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// StartProgressWhenActionReady means a spinner was requested before the refresh menu
			// item existed; onCreateOptionsMenu starts it later.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Cleared on every create; refreshList starts track 0 only while this flag is true.
		listNeedsRefresh = false;
		// While the manager is still loading or expanding, no second request is sent; its
		// broadcast will deliver the list later.
		if (!Radio42408_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio42408_track_types,
					R.array.Radio42408_track_files);
			if (playlistExpandable) {
				// The refresh item is offered only for expandable lists. 86400000 ms is 24 × 60 ×
				// 60 × 1000, one day, which is the limit used when no track info is being
				// restored.
				needRefreshAction = true;
				// Accept any saved playlist while track info is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable list is built at once from the resource arrays and shown
				// without waiting for the manager.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio42408/radio_playlist_301216_315366_42408")
					.setTracks(this, R.array.Radio42408_track_files,
							R.array.Radio42408_track_titles,
							R.array.Radio42408_track_descriptions,
							R.array.Radio42408_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// Only a fresh start recomputes expandability; a restored state keeps the flags read
			// from the bundle above.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio42408_track_types, R.array.Radio42408_track_files);
			}
			if (Radio42408_PlaylistManager.isExpanding(this)) {
				// Shows the spinner again for an expansion that is still running, for example
				// after a rotation.
				showRefreshSpinner();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.initialize(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
    
	/**
	 * Records the first visible row and the pixel offset of its top, which refreshList passes back
	 * to setSelectionFromTop. For example, row 5 scrolled 20 px above the top saves listIndex 5
	 * and listTop -20. With no child view, the offset is 0.
	 */
	private void saveListState() {
		ListView list = getListView();
		int listIndex = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop(); 
	
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);

				// Also save playback position.
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so scroll and playback values are stored before the
				// caller continues.
				edit.commit();
			}
		}
	}
	
	/**
	 * Starts playing a track.
	 * 
	 * @param position The index of the track to play; 0 plays the head of the list.
	 */
	void playTrack(int position) {
		// Ensure that the current track gets set.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter is built from the same playlist in refreshList, so the same position indexes
		// both the adapter and the playlist.
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		// Without a bound service no intent is sent, although the playlist's current index was
		// still updated above.
		if (track != null && audioService != null) {
			// The service gets this playlist before the play intent, so TRACK_INDEX refers to this
			// list.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			
			// Create track intent for the audio service.
			Intent i = new Intent(audioService.getPlayAction(), 
					null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", position);
			
			// Send the intent to the service, which will start it. Next, bind to
			// the service so that we can manage playback.
			startService(i);
			// Forces the next setTrackTitle or updateNowPlaying to look up the title view again
			// and refresh the title.
			trackTitleView = null;
			// The first play both starts and binds the service. Once bound, the display is updated
			// straight away and later changes arrive as broadcasts.
			if (serviceConnected == false) {
				bindRequested = true;
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets the listview to show the values in the playlist and possibly
	 * set the current track.
	 *  
	 * @param listView
	 */
	void refreshList(ListView listView) {
		// Called by onCreate, expandPlaylist and the playlist receiver; a null list view is
		// ignored.
		if (listView == null) return;
		
		// Update the list adapter to show the list
		if (getListAdapter() == null) {
			// The first call creates the adapter. Later calls give the same adapter the current
			// playlist, which may be a new object delivered by the manager.
			setListAdapter(new PlaylistAdapter(this, 
					playlist, 
					R.layout.audio_list_row_radio42408));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Restore saved list view state.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Restores the scroll saved by saveListState; with nothing saved, the list starts at
			// row 0 with no offset.
			int listIndex = prefs.getInt("listIndex", 0);
	        int listTop = prefs.getInt("listTop", 0);
	        getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// Acts only with both a playlist and a service. The flag is cleared even when no track
		// starts, so track 0 starts at most once per time the flag is set.
		if (listNeedsRefresh && playlist != null && audioService != null) {
			boolean isPlayingList = playlist.matches(audioService.getPlaylist()); 
			// Track 0 starts when the service is stopped, or paused on a different list.
			if (audioService.isStopped() || 
					(audioService.isPaused() && !isPlayingList)) {
				playTrack(0);
			}
	    	listNeedsRefresh = false;
		}
	}

	/**
	 * Hands the playlist to the audio service, keeping the service's current
	 * track selected when the playlist describes the same list.
	 */
	void syncWithService(Playlist newPlaylist) {
		// A null service or playlist does nothing. Otherwise the new list takes the service's
		// playback state and, when it describes the list the service is playing, the service's
		// current track. Only then is the list handed to the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isDebugEnabled();
				// When the service still holds the activity's current list, only the playback
				// state is copied and the current index is left alone.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// A service busy with an unrelated list is not handed newPlaylist at all.
						return;
					}
					// The service list's index is used only if it still points at the item the
					// service is playing. Otherwise the item is searched for in the new list,
					// first as an item and then by URI. For example, if the service plays a.mp3
					// and the new list holds it at index 2, the index becomes 2.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							index = newPlaylist.indexOf(serviceTrack);
							if (index == -1) {
								// file might have moved
								index = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							index = -1;	// no current track
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no list, so a bound service with nothing loaded
			// always takes newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/** Answers true if the track at the uri is in the audio cache. */
	boolean isCached(String uri) {
		// A null or empty URI, or no bound cache service, answers false. Otherwise the cache
		// service's local path for the URI is checked on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * Sets the playlist to the specified mode. Updates the current playlist
	 * and displays a descriptive toast.
	 * <p/>
	 * Updates the audio service for the now-playing display if the service
	 * is running.
	 * 
	 * @param mode
	 * @param description Descriptive toast. If length is zero or null, no
	 * 	toast is shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String description) {		
		// The activity's playlist and the service's playlist are set separately, because they may
		// be different objects.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist from = null;
		if (audioService != null) {
			from = audioService.getPlaylist();
		}
		if (from != null) {
			from.setPlaylistMode(mode);
		}
		
		// Save changes to the playlist.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app301216.AudioActivity",
				Context.MODE_PRIVATE);
		// getPlaylistMode parses this stored name with valueOf and prefers it to any playlist's
		// mode.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// If the description is valid, show it in a toast.
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}
	
	/**
	 * Sets the playlist to the specified repeat mode. Updates the current playlist
	 * and displays a descriptive toast.
	 * <p/>
	 * Updates the audio service for the now-playing display if the service
	 * is running.
	 * 
	 * @param mode
	 * @param description Descriptive toast. If length is zero or null, no
	 * 	toast is shown.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {		
		// Change the audio service
		if (audioService != null) {
			// The service's repeat mode is changed through the service itself, not through its
			// playlist object.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Save changes to the playlist.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app301216.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// getRepeatMode reads this stored name first and prefers it to the playlist's
				// mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		// If the description is valid, show it in a toast.
		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}
	
	/** If the provided string is valid, shows it in a toast. */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			// One Toast is created and then reused, so a new message replaces the text on screen
			// instead of queuing another toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}
    
    /** Renders a text description for a node. */
    private String describeItem(AudioItem item) {
    	// Builds the text passed into listening_to: the title, or the URI when there is no title.
    	// A titled item gets its non-empty artist, album and year in parentheses, separated by
    	// commas, then its URI when shouldShareUri is true. For example, title Song, artist Band
    	// and year 1999 with no album give Song (Band, 1999).
    	String title = "";
    	if (item != null) { 
    		
    		// Use the title as primary.
    		title = item.getTitle();
    		// Without a title, no metadata or extra URI is added.
    		if (title == null || title.length() <= 0) {
    			// no title; use the uri
        		title = item.getUri();
        		if (title == null || title.length() <= 0) {
        			title = "";
        		}
    		} else {
        	    String artist = item.getArtist();
        	    String album = item.getAlbum();
        	    String year = item.getYear();
        	    boolean hasArtist = (artist != null && artist.length() > 0);
        	    boolean hasAlbum = (album != null && album.length() > 0);
        	    boolean hasYear = (year != null && year.length() > 0);
        	    if (hasArtist || hasAlbum || hasYear) {
        	    	String fullTitle = title + " (";
        	    	if (hasArtist) {
        	    		fullTitle += artist;
        	    		if (hasAlbum) {
        	    			fullTitle += ", " + album;
        	    		}
        	    		if (hasYear) {
        	    			fullTitle += ", " + year;
        	    		}
        	    	} else if (hasAlbum) {
        	    		fullTitle += album;
    	    			if (hasYear) {
    	    				fullTitle += ", " + year;
    	    			}
        	    	} else if (hasYear) {
    	    			fullTitle += year;
        	    	}
        	    	fullTitle += ")";
        	    	title = fullTitle;
        	    }
        	    // The URI follows the metadata after one space, or stands alone if the title text
        	    // is empty.
        	    if (item.shouldShareUri()) {
        	    	if (title.length() > 0) {
        	    		title += " ";
        	    	}
        	    	title += item.getUri();
        	    }
    		}
    	}
    	// A null item still produces the listening_to text, with an empty title.
    	return getString(R.string.listening_to, title);
    }
    
	/**
	 * Calls an action to set the track as a ringtone.
	 * 
	 * @param position List position of the track to set.
	 * @param ringtoneType
	 * 	<li>{@link android.media.RingtoneManager#TYPE_ALARM}</li>
	 *  <li>{@link android.media.RingtoneManager#TYPE_NOTIFICATION}</li>
	 *  <li>{@link android.media.RingtoneManager#TYPE_RINGTONE}</li>
	 */
	private void setAudioAs(int position, int ringtoneType) {
    	// The sound is set only while external storage is mounted; otherwise a toast names the
    	// requested sound type.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {    				
    			// An out-of-range position gives null and leads to the could-not-get toast below.
    			AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    			if (track != null) {
    				// Live streams are refused, and the toast names the requested sound type.
    				if (track.getTrackType().isLiveStream()) {
    					Toast.makeText(this, 
   		    				 getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)),
   		    				 Toast.LENGTH_LONG).show();
    				} else if (hasTelephony() == false && 
							ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// can't set the ringtone if telephony is not available.
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();					
					} else {
	    				// The work happens in SetRingtoneService, whose RINGTONE_SET or ERROR
	    				// broadcast reaches SetRingtoneReceiver.
	    				Intent setRingtone = new Intent(this, SetRingtoneService.class);
	    				setRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", track);
	    				setRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
	    				setRingtone.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    				startService(setRingtone);
					}
    			} else {
   					Toast.makeText(this, 
   		    				R.string.error_could_not_get_selected_item,
   		    				Toast.LENGTH_LONG).show();
    			}
			} else {
    			Toast.makeText(this, 
    		    	 	R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
	    		 getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
		default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
    
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
	}

	/**
	 * Ensure that the track title view is set to the track title. Should be called
	 * when the audio track changes.
	 */
	void setTrackTitle(String title) {
		// statusText is updated even when the view is not found, so the title is still saved in
		// onSaveInstanceState.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/** Stops the time display from blinking and makes it visible. */
	void stopBlinking() {
		// Needs both the timer and currentTimeView; if either is missing, nothing changes.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the time display blinking. */
	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/** Resets the seek bar and the current time display. */
	void resetProgress() {
		// This is the only place in this class that looks up seekBar, so the receivers' seekBar
		// checks succeed only after a reset since the last onStop.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/* Answers false only if the device reports no phone radio. */
	private boolean hasTelephony() {
		// Defaults to true when there is no TelephonyManager; only PHONE_TYPE_NONE reports false.
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}
	
	/* Creates an intent to share the currently playing or selected track
	 * with some app. */
	private Intent buildShareIntent() {
		// Picks the share text in this order: the service's now-playing text (unless it is empty
		// or the no_track message) plus the item URI when it may be shared; then the description
		// of the playlist's current item; then listening_to with the action bar title.
		String toShare = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 
					&& title.equals(getString(R.string.no_track)) == false) {
				toShare = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
		    	    if (toShare.length() > 0) {
		    	    	toShare += " ";
		    	    }
		    	    toShare += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			toShare = describeItem(item);
		}
		// An empty result, for example a service with no title and no shareable URI, falls back to
		// the app title.
		if (toShare.length() == 0) {
			toShare = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, toShare);
		return intent;
	}

       
	@Override
    protected Dialog onCreateDialog(int id) {
    	// Dialog ids: 0 is about, 2 is track details, 3 is the progress dialog while details load.
    	// Each is created once, and onPrepareDialog fills in its content every time it is shown.
    	Dialog dlg = null;
        switch (id) {
        case 0:
    		dlg = DialogFactory.createAboutDialog(this);
            break;
            
        case 2:	// track info
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the detail
            // views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dlg = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio42408ClickListener(this))
                .setOnCancelListener(new Radio42408CancelListener(this))
                .create();
            break;
            
        case 3:	// getting track info
        	ProgressDialog progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(getString(R.string.getting_track_info));
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new Radio42408TaskCancelListener(this));
            dlg = progressDlg;
            break;
        
        default:
        	dlg = super.onCreateDialog(id);
        }
    	return dlg;
	}
        
	@Override
	public void onClick(View view) {
		int id;
		if (view != null) {
			id = view.getId();
			if (id == R.id.play) {
				// Play hands this playlist to the service and asks it to play the playlist's
				// current index, or index 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", index);
					i.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
					startService(i);					
				}
				
			} else if (id == R.id.pause) {
				// Pause and stop need a bound service; without one, the buttons do nothing.
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(i);			
				}
				
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(i);			
				}
				
			} else if (id == R.id.prev) {
				// When the service is playing this list, previous and next go to the service.
				// Otherwise only the local selection moves and the rows redraw; nothing starts
				// playing.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getRewindAction(), 
							null, this, audioService.getClass());
					startService(i);			
				} else {
					if (this.playlist != null) {
						this.playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}	
				
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getSkipAction(), 
							null, this, audioService.getClass());
					startService(i);			
				} else {
					if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}	
				
			} else if (id == R.id.indicator_shuffle_box) {
				// getPlaylistMode reads the stored mode first, so the toggle follows the last
				// saved choice: a stored SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; each step is stored
				// and announced in a toast.
				RepeatMode rmod = getRepeatMode();
				switch (rmod) {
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
	 * @param menuItem The selected item.
	 * @return True if the request was handled here; false for passup.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The group id picks the action, and the item id holds the list row, which listOffset
		// turns into a playlist index. Items with id -1 or an unknown group go to the superclass.
		boolean ret = true;
		int id = menuItem.getItemId();
		int ds = menuItem.getGroupId();
		if (id != -1) {
			int position = listOffset + id;
			Intent intent = null;
			switch (ds) {
			case 1:		// setting ringtone
				// Each sound action runs only while its enable flag is set; onCreateContextMenu
				// uses the same flags to decide which items to offer.
				if (ringtoneEnabled) {
					setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			
			case 2:		// notification sound
				if (notificationSoundEnabled) {
					setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:		// alarm sound
				if (alarmSoundEnabled) {
					setAudioAs(position, RingtoneManager.TYPE_ALARM);
				}
				break;
	    			
			// Share sends describeItem's text as plain text to an app that handles ACTION_SEND,
			// falling back to the app title if the text is empty.
			case 4: 	// share
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem track = playlist.getItem(position); 
						if (track != null) {
	    					String toShare = describeItem(track);
	    					if (toShare.length() == 0) {
	    						toShare = getString(R.string.listening_to, 
	    								ActionBarHelper.getTitle(this, themeId));
	    					}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, toShare);
						} else {
		    				Toast.makeText(this, 
		    			    		R.string.error_could_not_get_selected_item, 
		    			    		Toast.LENGTH_LONG).show();	    			
						}
					} else {
						Toast.makeText(this, 
			    		 	R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Only records the track and opens dialog 3; onPrepareDialog starts the metadata task
			// for that track.
			case 6:		// track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(position); 
					if (track != null) {	
						track.getTrackType().isLiveStream();
						// Grab the info and start the progress dialog
						gettingTrackInfo = track;
						showDialog(3);
					}
				}
				break;
				
			// Downloads skip live streams and items that cannot be downloaded. With a bound cache
			// service the download starts directly; otherwise an intent starts AudioCacheService
			// with the URI and the autoplay flag, which is true here and false for a plain
			// download.
			case 11:	// download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isDownloadable()) {
						if (track.getTrackType().isLiveStream() == false) {
							// queue for autoplay
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, true);					
							} else {
								Intent queue = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								queue.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								queue.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);
								startService(queue);
							}
						}
					}
				}
				break;
				
			case 12:	// download
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isDownloadable()) {
						if (track.getTrackType().isLiveStream() == false) {
							// queue without autoplay
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, false);
							} else {
								Intent queue = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								queue.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
								queue.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);
								startService(queue);
							}
						}
					}
				}
				break;
				
			// Cancelling needs a bound cache service; without one, nothing happens.
			case 13:	// cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
					
			case 14:	// play
				playTrack(position);
				break;
				
			case 15:	// selected track play
				playTrack(position);
				break;

			// Pause and stop act only on the row that is current in this playlist, and only while
			// the service plays this list; any other row does nothing.
			case 16:	// selected track pause
            	if (audioService != null && playlist != null
            			&& playlist.matches(audioService.getPlaylist())
            			&& playlist.isCurrentIndex(position)) {
            		audioService.syncPlaylist();
            		audioService.setAutoPlay(false);
            		Intent i = new Intent(audioService.getPauseAction(), 
            				null, this, audioService.getClass());
            		startService(i);	
            	}
				break;
				
			case 17:	// selected track stop
            	if (audioService != null && playlist != null
            			&& playlist.matches(audioService.getPlaylist())
            			&& playlist.isCurrentIndex(position)) {
            		audioService.syncPlaylist();
            		audioService.setAutoPlay(false);
            		Intent i = new Intent(audioService.getStopAction(), 
            				null, this, audioService.getClass());
            		startService(i);	
            	}
				break;
				
			case 18:	// selected track remove from cache
				if (audioService != null && playlist != null) {
            		// For the current track, the service's current track is cleared first, then
            		// its cache progress is reset to 0. For any other track the reset needs a
            		// bound cache service. The rows redraw whenever progress was reset.
            		boolean refreshList;
            		if (playlist.matches(audioService.getPlaylist())
            				&& playlist.isCurrentIndex(position)) {
            			audioService.syncPlaylist();
            			audioService.setAutoPlay(false);
            			audioService.clearCurrentTrack();
            			if (audioCacheService != null) {
            				audioCacheService.setProgress(playlist.getItemUri(position), 0);
            			}
            			refreshList = true;
            		} else if (audioCacheService != null) {
            			audioCacheService.setProgress(playlist.getItemUri(position), 0);
            			refreshList = true;
            		} else {
            			refreshList = false;
            		}
        			if (refreshList) {
        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			}
        		}    
				break;
			
			// Deleting the cached file uses the bound cache service or, without one, a DELETE
			// intent carrying the URI.
			case 19:	// selected track remove local file
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(track.getUri());
						} else {
							Intent delete = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", track.getUri());
							startService(delete);
						}
					}
				}
				break;
				
			default:
				ret = super.onContextItemSelected(menuItem);
			} 
		} else {
			ret = super.onContextItemSelected(menuItem);
		}
		return ret;
	}

	/** Creates context menu items. Groups identify the selected action
	 * in onContextItemSelected(). */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// info.position is the adapter row. It becomes each item's id so that
		// onContextItemSelected can add listOffset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		// An invalid index leaves the menu empty.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item is offered only on devices with a phone radio.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	        if (shareEnabled) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
    }
       
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
	            // The share intent is built now, so its text reflects the track playing when the
	            // menu was created.
	            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	            provider.setShareHistoryFileName("share_history.xml");
	            provider.setShareIntent(buildShareIntent());
			}
		} else {
	        menu.removeItem(R.id.share);
		}
		
		// Append additional items specific to this app.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Configure the refresh menu item
		if (needRefreshAction) {
			// refreshItem is kept so the spinner methods can swap its action view; a spinner
			// requested before the menu existed starts now.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshSpinner();
			}
		} else {			
			// Without the refresh action the field is null, so the spinner methods only update
			// progressVisible.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
    	ActivityTracker.onDestroy(this);	
		super.onDestroy();
        
		// Cancels a metadata lookup that is still running and forgets the pending track.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		
		// Drops the background drawables so this view no longer references the scaled bitmap.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adds listOffset to turn the row into a playlist index; a negative result is ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/** 
	 * Answers true if the audio service is currently using this
	 * activity's playlist; false if not.
	 */
	final boolean isPlayingPlaylist() {
		// The receivers use this test to ignore broadcasts about other lists.
		return audioService != null 
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean ret = false;
		int id = menuItem.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass());
				startService(i);			
			}
			ret = true;
		} else if (id == R.id.refresh) {
			// Saves the scroll first so refreshList can restore it when the expanded list arrives.
			saveListState();
			expandPlaylist();
			ret = true;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			ret = true;
		} else if (id == R.id.shuffle_mode_on) {
			// The shuffle items leave ret false, so the item is also offered to ActionBarHelper
			// and then the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			ret = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			ret = false;
		} else if (id == R.id.repeat_mode_off) {
			// The repeat items are handled only when there is a playlist; without one they fall
			// through to the helper and superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				ret = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				ret = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				ret = true;
			}
		} else if (id == R.id.goto_current_track) {
			// goto_current_track only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			ret = true;
		}
		// Short-circuit: the helper and the superclass see the item only when this method did not
		// handle it.
		return ret
				|| ActionBarHelper.handleOptionsItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// The scroll position is saved on every pause, so refreshList can restore it after the
		// playlist is replaced.
		saveListState();
        retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each optional
		// field hides its heading, divider line and text together when it is empty.
		if (id == 2) {	// show the track's details
			if (showingTrackInfo && trackInfoView != null) {
				TextView v;
				
				// Set the title
	            v = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (v != null) {
	            	// A missing or empty title shows track_has_no_title.
	            	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            		v.setText(trackInfoTitle);
	            	} else {
	            		v.setText(getString(R.string.track_has_no_title));
	            	}
	            }
	            
	            // Set the artist
	            View vh = trackInfoView.findViewById(R.id.artist_heading);
	            View vl = trackInfoView.findViewById(R.id.artist_line);
	            v = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	            	if (vh != null) {
	            		vh.setVisibility(View.VISIBLE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.VISIBLE);
	            	}
	            	if (v != null) {
	            		v.setText(trackInfoArtist);
	            		v.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	// Don't waste part of the dialog on empty fields
	            	if (vh != null) {
	            		vh.setVisibility(View.GONE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.GONE);
	            	}
	            	if (v != null) {
	            		v.setVisibility(View.GONE);
	            	}
	            }
				
	            // Set the album
	            vh = trackInfoView.findViewById(R.id.album_heading);
	            vl = trackInfoView.findViewById(R.id.album_line);
	            v = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	            	if (vh != null) {
	            		vh.setVisibility(View.VISIBLE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.VISIBLE);
	            	}
	            	if (v != null) {
	            		v.setText(trackInfoAlbum);
	            		v.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	// Don't waste part of the dialog on empty fields
	            	if (vh != null) {
	            		vh.setVisibility(View.GONE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.GONE);
	            	}
	            	if (v != null) {
	            		v.setVisibility(View.GONE);
	            	}
	            }
				
	            // Set the year
	            vh = trackInfoView.findViewById(R.id.year_heading);
	            vl = trackInfoView.findViewById(R.id.year_line);
	            v = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	            	if (vh != null) {
	            		vh.setVisibility(View.VISIBLE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.VISIBLE);
	            	}
	            	if (v != null) {
	            		v.setText(trackInfoYear);
	            		v.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	// Don't waste part of the dialog on empty fields
	            	if (vh != null) {
	            		vh.setVisibility(View.GONE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.GONE);
	            	}
	            	if (v != null) {
	            		v.setVisibility(View.GONE);
	            	}
	            }
				
	            // Set the SHOUTcast info.
	            vh = trackInfoView.findViewById(R.id.shoutcast_heading);
	            vl = trackInfoView.findViewById(R.id.shoutcast_line);
	            v = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	            	if (vh != null) {
	            		vh.setVisibility(View.VISIBLE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.VISIBLE);
	            	}
	            	if (v != null) {
	            		v.setText(trackInfoShoutcast);
	            		v.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	// Don't waste part of the dialog on empty fields
	            	if (vh != null) {
	            		vh.setVisibility(View.GONE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.GONE);
	            	}
	            	if (v != null) {
	            		v.setVisibility(View.GONE);
	            	}
	            }
				
	            // Set the description
	            vh = trackInfoView.findViewById(R.id.description_heading);
	            vl = trackInfoView.findViewById(R.id.description_line);
	            v = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	            	if (vh != null) {
	            		vh.setVisibility(View.VISIBLE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.VISIBLE);
	            	}
	            	if (v != null) {
	            		v.setText(trackInfoDescription);
	            		v.setVisibility(View.VISIBLE);
	    	    		final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    	    		// Posted so the scroll runs after onPrepareDialog returns and the
	    	    		// description text is in place.
	    	    		if (scroller != null) {
	    	    			// Scroll into view.
	    	    			scroller.post(new Radio42408ScrollRunnable(this, scroller));
	    	    		}
	            	}
	            } else {
	            	// Don't waste part of the dialog on empty fields
	            	if (vh != null) {
	            		vh.setVisibility(View.GONE);
	            	}
	            	if (vl != null) {
	            		vl.setVisibility(View.GONE);
	            	}
	            	if (v != null) {
	            		v.setVisibility(View.GONE);
	            	}
	            }
	            
			}			
        } else if (id == 3) {	// get the details for the selected track
        	// Dialog 3 starts one lookup: live streams read stream metadata from the URI, assets
        	// are opened through the AssetManager, and other tracks are read by URI. The task is
        	// kept in trackInfoLoader so it can be cancelled.
        	AudioItem item = gettingTrackInfo;
    		if (item != null) {
    			if (item.getTrackType().isLiveStream()) {
    				// Live stream task
    				gettingTrackInfo = item;
    				LiveMetadataCallbackV2 callback = new LiveMetadataCallbackV2(this, item);
    				StreamMetadataTask loader = new StreamMetadataTask(callback);
    				trackInfoLoader = loader;
    				loader.execute(item.getUri());
    			} else {
	    			// File: try to load the metadata from the file
    				gettingTrackInfo = item;
    				Radio42408TrackInfoCallback callback = new Radio42408TrackInfoCallback(this, item);
    				if (item.isAsset()) {
    					// Assets are read through a file descriptor.
    					MetadataTask task = new MetadataTask(callback);
    					trackInfoLoader = task;
    					try {
    						String uri = item.getUri();
    			            String base = playlist != null ? playlist.getAssetFolder() : null;
    			            // The asset path joins the playlist's asset folder and the URI: folder
    			            // music and URI a.mp3 give music/a.mp3, while a null or empty folder
    			            // leaves the URI alone.
    			            String path = base != null && !"".equals(base) ? base + "/" + uri : uri;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// If the open fails, the lookup state is cleared and a reset runnable
							// is posted instead of changing dialogs during preparation.
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new Radio42408TrackResetRunnable(this, item));
							}
						}
    				} else {
    					FileInfoTask task = new FileInfoTask(callback);
    					trackInfoLoader = task;
						task.execute(item.getUri());
    				}
    			}
    		} else {
    			// No track recorded: an error runnable is posted instead of showing anything here.
    			if (handler != null) {
    				handler.post(new Radio42408TrackErrorRunnable(this));
    			}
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
    	// Only expandable playlists are reloaded. An EXPANDED status expands again from resources,
    	// SAVED loads with a one-day limit (24 × 60 × 60 × 1000 = 86400000 ms), and any other
    	// status leaves the list unchanged.
    	if (playlistExpandable) {
    	    ActivityTracker.onRestart();
            PlaylistStatus status = Radio42408_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
    	}
	}

	/**
	 * Asks the playlist manager to load the saved playlist. The load runs
	 * in the service; the result arrives as a broadcast.
	 */
    private void loadPlaylist(long maxAgeMillis) {
    	// The file name and maximum age go as extras. PlaylistManagerReceiver handles
    	// PLAYLIST_LOADED, and for PLAYLIST_NOT_LOADED it expands the list from resources.
    	Intent load = new Intent("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.LOAD",
    		null, this, Radio42408_PlaylistManager.class);
    	load.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", 
    		 "Radio42408_playlist.json");
    	load.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        	maxAgeMillis);
    	startService(load);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
		
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		ActivityTracker.onResume(this);	
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
   	public void onSaveInstanceState(Bundle outState) {
       	super.onSaveInstanceState(outState);
       	// These keys must match the ones read in onCreate and onRestoreInstanceState.
       	listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is saved only while the details dialog is showing; otherwise onCreate uses
		// its default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
   }

	@Override
	protected void onStart() {
		super.onStart();
    	ActivityTracker.onStart(this);
    	
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
    	// Use the 'default' player determined in the preferences.
    	playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service.
		if (serviceConnected == false && bindRequested == false) {
			// bindRequested stays set until onStop unbinds, so repeated starts before the
			// connection arrives do not bind a second time.
			bindRequested = true;
	        Intent service = new Intent("com.mivorio.dev315366.app301216.audio.action.START", 
	        		null, this, AudioService.class);
	        service.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// If the receiver has not been registered, make a new one.
		if (audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null. onStop unregisters it and
			// sets the field to null, so each start registers it exactly once.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio42408$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		// Get notified when ringtones are set.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio42408$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Get notified when we have a playlist
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
			filter.addAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio42408$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Updates the controls at once when the service is already bound; otherwise it does
		// nothing until audioService is set.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
    	// Saves an expandable playlist unless the manager is already saving or expanding it.
    	if (playlistExpandable) {
    		if (!Radio42408_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
    	}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// The flags are reset only after a real connection, which lets the next onStart bind
		// again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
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
			// Removes a pending position update so it does not run while the activity is stopped.
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Clear out views: must be looked up again when the activity restarts.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and any pending spinner request before the activity becomes
		// invisible.
		hideRefreshSpinner();
				
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
    }
    
    /** Starts up the refresh progress indicator. */
    private void showRefreshSpinner() {
        // If the menu item does not exist yet, progressVisible records the request and
        // onCreateOptionsMenu shows the spinner once the item exists.
        if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }
    
    /** Stops the refresh progress indicator. */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
        	refreshItem.setActionView(null);
        }
		progressVisible = false;
    }
    
    /**
     * If service and playlist are valid, updates these views:
     * <ul>
     * <li>current track title</li>
     * <li>playback progress</li>
     * <li>play and pause buttons</li>
     * </ul>
     */
    final void updateNowPlaying() {
		// Runs only while the service is playing this list; otherwise the controls keep their
		// current state.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the view has not been looked up yet, as after
				// playTrack or onStop clears it; later titles arrive through broadcasts.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int pos = audioService.getPosition();
				// -1 means there is no position, shown as 0:00.
				if (pos != -1) {
					setCurrentTime(TimeFormatter.format(pos));
				} else {
					setCurrentTime("0:00");
				}
				
				// Schedule a time update while playing.
				if (audioService.isPlaying()) {
					// Removing first keeps at most one update queued, and the updater fires 1000
					// ms later.
					if (currentTimeView != null) {
						currentTimeView.removeCallbacks(positionUpdater);
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
		    updatePlayPauseButtons(audioService.isPlaying());
		}
    }

    /**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
    	Intent save = new Intent("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.SAVE",
    			null, this, Radio42408_PlaylistManager.class);
    	save.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", 
    		 "Radio42408_playlist.json");
    	// The intent carries only the file name, so the playlist is handed over through the
    	// manager's static current playlist before the service starts.
    	Radio42408_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(save);
	}

	/**
 	 * Shows the pause button while this playlist is playing and the play
 	 * button otherwise.
	 *
	 * @param isPlaying True if the audio is playing, false if not.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
    	// Another list playing counts as not playing here. When both buttons exist, exactly one of
    	// play and pause ends up visible.
    	if (isPlayingPlaylist() == false) {
			isPlaying = false;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}	
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}	
	}

	/**
	 * Expands a playlist from resources; shows a progress indicator
	 * while the playlist manager works.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.mivorio.dev315366.app301216.Radio42408.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Radio42408_PlaylistManager.class);
		
		// The builder gets only the path and the modes, with no tracks. The resource array ids are
		// sent as extras for the manager to expand, and the manager is asked to save the result to
		// Radio42408_playlist.json.
		Playlist pl = new PlaylistBuilder(this)
			.setPath("Radio42408/radio_playlist_301216_315366_42408")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (pl != null) {
			Radio42408_PlaylistManager.setCurrentPlaylist(pl);
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio42408_track_files);
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio42408_track_titles);
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio42408_track_descriptions);
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio42408_track_types);
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", 
				 "Radio42408_playlist.json");
			expand.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
			startService(expand);
			// PlaylistManagerReceiver hides the spinner again on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, 
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Without a new list, the current playlist is shown again.
			refreshList(getListView());
		}
	}

	/** 
	 * Answers the playlist mode: the one stored under PLAYLIST_MODE, so it holds on
	 * the next start; then the playlist's, the service's, and sequential.
	 * 
	 * @return Mode.
	 */
	final PlaylistMode getPlaylistMode() {
		String stored = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
				Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// A stored name must match a PlaylistMode constant, because valueOf throws otherwise.
		// setPlaylistMode writes the value with name(), which always matches.
		PlaylistMode mode = stored != null ? PlaylistMode.valueOf(stored) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/** 
	 * Answers the repeat mode, as getPlaylistMode does: the one stored under
	 * REPEAT_MODE, then the playlist's, the service's, and off.
	 * 
	 * @return Mode.
	 */
	final RepeatMode getRepeatMode() {
		String stored = getSharedPreferences("com.mivorio.dev315366.app301216.AudioActivity",
				Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
		// As with the playlist mode, a stored value must be a RepeatMode name, which setRepeatMode
		// writes with name().
		RepeatMode mode = stored != null ? RepeatMode.valueOf(stored) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null && audioService.getPlaylist() != null) {
				mode = audioService.getPlaylist().getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
}
