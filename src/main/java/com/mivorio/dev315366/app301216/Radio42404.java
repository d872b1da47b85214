/*
 * Radio station list screen. It shows a playlist that is either built from resource arrays or
 * loaded by Radio42404_PlaylistManager, and it drives AudioService through start-service intents
 * for play, pause, stop, skip and per-track context actions. onStart binds the service and
 * registers the three receivers; onStop saves the list, unbinds and unregisters them, so
 * broadcasts only reach the screen while it is started. The screen and the service each hold a
 * Playlist: isPlayingThisPlaylist decides whether controls and broadcasts concern this screen, and
 * applyPlaylist carries the service's current track into a newly loaded list. Repeat and shuffle
 * choices go to shared preferences and are read back first, while track-info dialog fields survive
 * recreation through the saved bundle.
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

public class Radio42404 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Each receiver field is non-null from its registration in onStart until onStop unregisters it
	 * and sets it to null. The null checks in onStart therefore keep a second start from
	 * registering twice.
	 */
	private Radio42404$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask trackInfoTask;
	static boolean debugFlag = true;
	/**
	 * Each use in this class and its receivers is guarded by a null check, by
	 * isPlayingThisPlaylist, or by acceptNewPlaylist, because controls can fire before the service
	 * is set. onDestroy clears it.
	 */
	AudioService audioService; 
	/**
	 * Optional. When it is null, the download, precache and remove context actions fall back to
	 * start-service intents to AudioCacheService, cancel and delete do nothing, and isCached
	 * reports false.
	 */
	AudioCacheService audioCacheService;
	private Radio42404$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection serviceConnection;	

	/**
	 * Looked up lazily by setCurrentTime. progressRunnable is posted on this view, so onStop
	 * removes the callbacks from it.
	 */
	TextView currentTimeView;
	private ImageView backgroundImage;
	/**
	 * The screen's own list. It is replaced whole when the manager publishes a new one, and given
	 * to the service before each play request.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	SeekBar seekBar; // Note, could be null
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper only while it is still -1.
	 */
	int themeColor = -1;	
    private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Shared by all instances. It supplies the action bar style for the "list" key in onCreate.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();	
	/**
	 * True from bindService until onStop unbinds. Together with serviceConnected, it keeps onStart
	 * from binding a second time while a bind is still pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it only for expandable
	 * playlists, and it is saved across recreation.
	 */
	private boolean needRefreshAction;	    
    /**
     * Null when the refresh item was removed or the menu has not been built yet.
     * showRefreshProgress then defers through progressPending.
     */
    private MenuItem refreshMenuItem;    
    boolean serviceConnected = false;
    /**
     * Added to row positions to get playlist indexes. It is never assigned here, so it stays 0 and
     * a row position equals its track index.
     */
    private int listOffset;
    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;   
    private ServiceConnection cacheServiceConnection;	
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted from the
     * dialog code run on the UI thread after the current callback returns.
     */
    private final Handler handler = new Handler();       
    /**
     * The title last passed to setTrackTitle, kept even when the view is missing. The receivers
     * compare it with no_track, and it is saved across recreation so onCreate can show it again.
     */
    String statusText;    
    private TextView trackTitleView;
    /**
     * True when the resource arrays describe an expandable list. The list then comes through the
     * playlist manager and is saved on stop; otherwise onCreate builds it directly.
     */
    private boolean playlistExpandable;    
    private Radio42404$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Feature switches fixed by their initial values. onCreateContextMenu reads them to decide
     * which sound and share items to add, and onContextItemSelected checks them again before
     * acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	/**
	 * Set when the spinner was asked for before the refresh item existed. onCreateOptionsMenu
	 * shows the spinner then, and the flag survives recreation.
	 */
	private boolean progressPending;
	/**
	 * One Toast is reused so quick taps on shuffle or repeat replace the text on screen instead of
	 * queueing several messages.
	 */
	private Toast toast = null;
	private boolean retainingConfig;
    boolean trackInfoEnabled = false;      
    /**
     * Read by onPrepareDialog and saved across recreation. In onCreate it also switches the
     * playlist age limit off.
     */
    boolean showingTrackInfo;
    /**
     * onCreate sets it false. When it is true, refreshList starts track 0 if the service is
     * stopped or paused on another list, then clears it.
     */
    boolean restorePending;
    boolean cacheServiceBound;

	/**
	 * The running metadata task for the info dialog. A new fetch overwrites it, and onDestroy
	 * cancels whatever is left.
	 */
	AudioLoadTask pendingTask;	
	/**
	 * The item whose info is being fetched. It is saved in the bundle, so onCreate knows a fetch
	 * was in progress and the info must be loaded again.
	 */
	AudioItem pendingItem;
	/**
	 * The last fetched metadata fields. They are shown by onPrepareDialog and round-tripped
	 * through the saved bundle; a null or empty field hides its whole section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;			
	int trackInfoScrollY;			
	private View trackInfoView;
		
	/**
	 * Display rotation read at the end of onCreate. It is -1 until then, or if no display is
	 * returned.
	 */
	private int screenRotation = -1;   	  

	/**
	 * Timer that blinks the time label while paused. Its BlinkRunnable receives this activity.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * updateNowPlaying posts it on currentTimeView one second ahead. Any queued copy is removed
	 * first, so at most one is pending.
	 */
	Runnable progressRunnable;		
	AudioCacheStore pendingLoader;	

    /**
     * Both connections are made once per instance, so bindService in onStart or playTrack and
     * unbindService in onStop use the same ServiceConnection object, as unbinding requires.
     */
    public Radio42404() {
		serviceConnection = new PlaybackConnection(this);            
		cacheServiceConnection = new CacheConnection(this);                
		progressRunnable = new ProgressUpdateRunnable(this);            	
    }
    	
	/**
	 * Builds the share text for one item: the title, then album, artist and year in parentheses
	 * joined by commas, skipping empty ones, then the URI when the item asks for it. Without a
	 * title, only a non-empty URI is used. For example, title T, album A, no artist and year Y
	 * give "T (A, Y)". A null item, or one with neither title nor URI, passes an empty string to
	 * listening_to.
	 */
	private String describeItem(final AudioItem item) {
		String title = "";
        if (item != null) {
        	String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String albumTitle = item.getAlbum();
	            String artistName = item.getArtist();
	            String year = item.getYear();               
	            
				boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
				boolean hasArtistName = artistName != null && artistName.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasExtraMetaData = hasAlbumTitle || hasArtistName || hasYear;
				
				// Parentheses are added only when at least one extra field is present, so a bare
				// title stays as "T" with no empty "()".
				if (hasExtraMetaData) {
					String extraMetaData = trackTitle + " (";
					if (hasAlbumTitle) {
						extraMetaData += albumTitle;
						if (hasArtistName) {
							extraMetaData += ", " + artistName;
						}
						if (hasYear) {
							extraMetaData += ", " + year;
						}
					} else if (hasArtistName) {
						extraMetaData += artistName;
						if (hasYear) {
							extraMetaData += ", " + year;
						}
					} else if (hasYear) {
						extraMetaData += year;
					}
					extraMetaData += ")";
					trackTitle = extraMetaData;
				}
				
				// The URI is appended after a space, and only on this titled path. An untitled
				// item already shows the URI alone.
				if (item.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
				
				title = trackTitle;
				
	        } else {				
	            String url = item.getUri();
	            if (url != null && url.length() > 0) {
	            	title = item.getUri();            	
	            }
	        }			
        }
        
        return getString(R.string.listening_to, title);
    }

    
	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and for ringtones a phone radio. Each failure shows its own toast. Only after all pass is
	 * SetRingtoneService started with the item, asset folder and sound type; its outcome is
	 * broadcast to SetRingtoneReceiver, which shows nothing.
	 */
	private void setAsSound(final int trackIndex, int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {			        	
	        if (playlist != null) {
	    		AudioItem item = null;
		        if (playlist.isValidIndex(trackIndex)) {
		        	item = playlist.getItem(trackIndex);
		        }    	

	    		if (item != null) {    			
		        	if (item.getTrackType().isLiveStream()) {
		        		// getSoundTypeName throws for anything but ringtone, notification or
		        		// alarm. The only callers, in onContextItemSelected, pass just those
		        		// three.
		        		Toast.makeText(Radio42404.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		        	} else {
		        		if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
		        			Toast.makeText(Radio42404.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();        			
		        		} else {	        			
		        			Intent msgIntent = new Intent(Radio42404.this, SetRingtoneService.class);
		        			msgIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_ITEM", item);        				        			
		        			msgIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
		        			msgIntent.putExtra("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_TYPE", type);	 	        			
		        			startService(msgIntent);
		        		}
		        	}	                	
	        	} else {
	        		Toast.makeText(Radio42404.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	        } else {
	        	Toast.makeText(Radio42404.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
    	} else {
    		Toast.makeText(Radio42404.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    	}		
	}
	
    /**
     * The tracker is told before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Runs on every showDialog, unlike onCreateDialog. The info text is refilled from the
     * trackInfo fields each time, and each opening of the progress dialog starts a new fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {    	
        super.onPrepareDialog(id, dialog);                
        if (id == DIALOG_TRACK_INFO) {
        	// trackInfoView exists only after onCreateDialog has built the info dialog. Before
        	// that there is nothing to fill.
        	if (showingTrackInfo) {
        		if (trackInfoView != null) {
        			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        			if (titleText != null) {
        				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        					titleText.setText(trackInfoTitle);        					
        				} else {
        					titleText.setText(getString(R.string.track_has_no_title));
        				}
        			}
        			        			
        			
        			// Each optional section (artist, album, year, shoutcast, description) shows
        			// its heading, divider and text together when its value is non-empty, and
        			// hides all three otherwise. This way no empty heading is left on screen.
        			View headingView = trackInfoView.findViewById(R.id.artist_heading);
        			View lineView = trackInfoView.findViewById(R.id.artist_line);
        			TextView contentsText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        				if (headingView != null) {
        					headingView.setVisibility(View.VISIBLE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.VISIBLE);
        				}
        				if (contentsText != null) {
        					contentsText.setText(trackInfoArtist);
        					contentsText.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (headingView != null) {
        					headingView.setVisibility(View.GONE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.GONE);
        				}
        				if (contentsText != null) {
        					contentsText.setVisibility(View.GONE);
        				}        				
        			}        			
        			        			

        			headingView = trackInfoView.findViewById(R.id.album_heading);
        			lineView = trackInfoView.findViewById(R.id.album_line);
        			contentsText = (TextView) trackInfoView.findViewById(R.id.album_text);
        			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        				if (headingView != null) {
        					headingView.setVisibility(View.VISIBLE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.VISIBLE);
        				}
        				if (contentsText != null) {
        					contentsText.setText(trackInfoAlbum);
        					contentsText.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (headingView != null) {
        					headingView.setVisibility(View.GONE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.GONE);
        				}
        				if (contentsText != null) {
        					contentsText.setVisibility(View.GONE);
        				}        				
        			}        			
        			        			

        			headingView = trackInfoView.findViewById(R.id.year_heading);
        			lineView = trackInfoView.findViewById(R.id.year_line);
        			contentsText = (TextView) trackInfoView.findViewById(R.id.year_text);
        			if (trackInfoYear != null && trackInfoYear.length() > 0) {
        				if (headingView != null) {
        					headingView.setVisibility(View.VISIBLE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.VISIBLE);
        				}
        				if (contentsText != null) {
        					contentsText.setText(trackInfoYear);
        					contentsText.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (headingView != null) {
        					headingView.setVisibility(View.GONE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.GONE);
        				}
        				if (contentsText != null) {
        					contentsText.setVisibility(View.GONE);
        				}        				
        			}                 
        			        			        			

        			headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        			lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        			contentsText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        				if (headingView != null) {
        					headingView.setVisibility(View.VISIBLE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.VISIBLE);
        				}
        				if (contentsText != null) {
        					contentsText.setText(trackInfoShoutcast);
        					contentsText.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (headingView != null) {
        					headingView.setVisibility(View.GONE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.GONE);
        				}
        				if (contentsText != null) {
        					contentsText.setVisibility(View.GONE);
        				}        				
        			}        			
        			        			        			        		
        			
        			headingView = trackInfoView.findViewById(R.id.description_heading);
        			lineView = trackInfoView.findViewById(R.id.description_line);
        			contentsText = (TextView) trackInfoView.findViewById(R.id.description_text);        			
        			
        			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        				if (headingView != null) {
        					headingView.setVisibility(View.VISIBLE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.VISIBLE);
        				}
        				if (contentsText != null) {
        					contentsText.setText(trackInfoDescription);
        					contentsText.setVisibility(View.VISIBLE);        					
        					
        					// Posted to the scroll view's queue instead of run now, so it runs
        					// after the text and visibility changes above have been laid out.
        					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        					if (scrollView != null) {
        						scrollView.post(new ScrollRunnable(this, scrollView));
        					}
        				}
        			} else {
        				if (headingView != null) {
        					headingView.setVisibility(View.GONE);
        				}
        				if (lineView != null) {
        					lineView.setVisibility(View.GONE);
        				}
        				if (contentsText != null) {
        					contentsText.setVisibility(View.GONE);        					
        				}
        			}        					        		
        			
        		}
        	}
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// Live streams read headers from the URL. Assets are read through a file descriptor.
        	// Other items go to FileInfoTask by URI. Each task is kept in pendingTask so
        	// onDestroy can cancel it.
        	AudioItem item = pendingItem;
        	// Live streams read their metadata from the URL with StreamMetadataTask. Assets are
        	// read through a file descriptor, and other items go to FileInfoTask by URI.
        	if (item != null) {
				if (item.getTrackType().isLiveStream()) {
	        		pendingItem = item;
					RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, item);
					StreamMetadataTask task = new StreamMetadataTask(callback);
					pendingTask = task;
					String url = item.getUri();
					task.execute(url);												
				} else {
	        		pendingItem = item;
					MetadataLoadedCallback callback = new MetadataLoadedCallback(this, item);
					if (item.isAsset()) {
			            MetadataTask task = new MetadataTask(callback);
			            pendingTask = task;
			            try {
		                    String fileName = item.getUri();
		                    // Asset names are relative to the playlist's asset folder when it has
		                    // one: folder "a" and file "b.mp3" open "a/b.mp3". While the playlist
		                    // is still loading, the name is used as it is.
		                    String assetFolder = playlist != null ? playlist.getAssetFolder() : null;
		                    // A null or empty folder leaves the name as it is.
		                    if (assetFolder != null && !"".equals(assetFolder)) {
		                    	fileName = assetFolder + "/" + fileName;
		                    }
		                	// openFd throws IOException for a missing asset, and also for one
		                	// stored compressed. The catch then clears the pending state and posts
		                	// ShowInfoDialogRunnable for the item.
		                	AssetFileDescriptor descriptor = getAssets().openFd(fileName);
			                task.execute(descriptor);			                
			            } catch (IOException e) {
							e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowInfoDialogRunnable(this, item));                                                                
                            }							
						}	            
					} else {
			            FileInfoTask task = new FileInfoTask(callback);
			            pendingTask = task;
			            String fileName = item.getUri();
			            task.execute(fileName);
					}		            	            
				}
        	} else {
                // With no pending item, the error runnable is posted rather than run inline, so it
                // runs after onPrepareDialog returns.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));                                                                
                }              
        	}
        }
    }

    /**
     * The framework calls this once per id until the dialog is removed. The info layout is kept in
     * trackInfoView so onPrepareDialog can fill it on every showing.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {    	
    	Dialog dialog;    	    	
        switch (dialogId) {
        case DIALOG_ABOUT:
        {
            dialog = DialogFactory.createAboutDialog(this);
        }
        break;
        case DIALOG_TRACK_INFO: 
        {
	        LayoutInflater factory = LayoutInflater.from(this);                
	        final View textEntryView = factory.inflate(R.layout.audio_track_info, null);
            trackInfoView = textEntryView;
            dialog = new AlertDialog.Builder(this)                
                .setTitle(R.string.track_info_dialog_title)
                .setView(textEntryView) 
                .setPositiveButton(android.R.string.ok,
                    new DialogClickListener(this))         
                .setOnCancelListener(
                    new DialogCancelListener(this))
                .create();        
        }
        break;
        case DIALOG_GETTING_TRACK_INFO: 
        {
            // An indeterminate spinner is shown while the fetch runs. Cancelling it is handled by
            // TrackInfoCancelListener.
            ProgressDialog progressDialog = new ProgressDialog(this);            
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);                
            progressDialog.setOnCancelListener(
                new TrackInfoCancelListener(this));
        	dialog = progressDialog;
        }        
        break;
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
        
    }

    
    @Override
    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }            	

    /**
     * Play, pause and stop go to the service as start-service intents that use the service's own
     * action names. Previous and next go to the service only when it is playing this list;
     * otherwise they just move the list's current index and redraw the rows. The shuffle box flips
     * between two modes, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    public void onClick(View v) {
        if (v != null) {
        	int viewId = v.getId();
            if (viewId == R.id.play) {    
                if (audioService != null) {    
                	// The service gets this list and syncs before the play intent, so TRACK_INDEX
                	// refers to this list. With no playlist, index 0 is sent.
                	audioService.setPlaylist(playlist);
                	audioService.syncPlaylist();                                                                                               	
                    Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());                    
                    int initialTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;                    
                    msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", initialTrackIndex);     
                    msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);                    
                    startService(msgIntent);
                }                    
            } else if (viewId == R.id.pause) {
                if (audioService != null) {                           	
                    Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());                    
                    startService(msgIntent);
                }                   
            } else if (viewId == R.id.stop) {
                if (audioService != null) {                        	
                    Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                    
                    startService(msgIntent);
                }                                    
            } else if (viewId == R.id.prev) {    
                // The service action is used only when the service holds this list, so skipping
                // never moves playback of another list.
                if (isPlayingThisPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());                    
                    startService(msgIntent);
                } else {
                	if (playlist != null) {
                		playlist.moveToPrevious();
                		BaseAdapter adapter = (BaseAdapter) getListAdapter();
                		if (adapter != null) {
                			adapter.notifyDataSetChanged();
                		}
                	} else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                        	
                	}                                	
                }
            } else if (viewId == R.id.next) {
            	if (isPlayingThisPlaylist()) {
                    Intent msgIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());                    
                    startService(msgIntent);
                }  else {
                	if (playlist != null) {
                		playlist.moveToNext(AdvanceMode.MANUAL);
                		BaseAdapter adapter = (BaseAdapter) getListAdapter();
                		if (adapter != null) {
                			adapter.notifyDataSetChanged();
                		}
                	} else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();            			
                	}
                }       		
            } else if (viewId == R.id.indicator_shuffle_box) {                                
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                	setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                	setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");                	
                }                   	
            } else if (viewId == R.id.indicator_repeat_box) {                                
            	RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                    {    
                    	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));                                    
                    }
                    break;
                    case ONE_TRACK:
                    {
                    	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));                        
                    }
                    break;
                    case ALL_TRACKS:
                    {                    	    
                    	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));                    	
                    }
                    break;
                    default:
                    break;
                }                                    	
            }
        }
    }

    /**
     * Writes the mode to the service, the local list and the preferences. getRepeatMode reads the
     * stored value first, so it wins on later starts. commit writes synchronously, and a null or
     * empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
        	audioService.setRepeatMode(repeatMode);
    	}    
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) { 
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {

        		editor.putString(REPEAT_MODE, repeatMode.name());
        		
            	editor.commit();        		
        	}
    	}    	
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);    	
    	}
	}    

    /**
     * Sets shuffle on the local list and on the service's Playlist object, then stores the mode
     * for getPlaylistMode. Unlike setRepeatMode, the service is reached only through its list, so
     * a service without a list is not changed.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(playlistMode);
    	}
    	
    	Playlist serviceList;
    	if (audioService != null) {
    		serviceList = audioService.getPlaylist();
    	} else {
    		serviceList = null;
    	}
    	
    	if (serviceList != null) {
    		serviceList.setPlaylistMode(playlistMode);
    	}
    	SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) { 
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {

        		editor.putString(PLAYLIST_MODE, playlistMode.name());
        		
            	editor.commit();        		
        	}
    	}    	
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);    	
    	}
	}
	
	/**
	 * The toast is created once with empty text and then given new text each time, so a new
	 * message replaces the one on screen.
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
	 * Negative indexes are ignored. With listOffset at 0, each tapped row plays its own index
	 * through playTrack.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {        
		int trackIndex = position + listOffset;                	
        if (trackIndex >= 0) {                
        	playTrack(trackIndex);
        } 
        super.onListItemClick(l, v, position, id);
    }            
    
    /**
     * Sets up the controls and action bar, restores dialog and title state from the bundle, then
     * gets the playlist. An expandable list is requested from the manager unless a request is
     * already running; a fixed list is built from resource arrays straight away.
     */
    @Override    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
       

        // The controls stub is replaced by the radio layout. If inflation returns nothing, the
        // stub is hidden.
        ViewStub clogger = (ViewStub) findViewById(R.id.music_controls);        
        if (clogger != null) {
            clogger.setLayoutResource(R.layout.radio_controls);
            clogger.setInflatedId(View.NO_ID);
            View layout = clogger.inflate();
            if (layout == null) {
            	clogger.setVisibility(View.GONE);        	
            } else {
            	TextView textView = (TextView) layout.findViewById(R.id.track_title);
            	if (textView != null) {
            		// If ColorParser throws IllegalArgumentException, the title keeps the color
            		// from the layout.
            		try {
            			textView.setTextColor(ColorParser.parseColor("#bebebe"));
            		} catch (IllegalArgumentException e) {            			
            		}
            	}
            }
        }

        // Buttons are found once here. updatePlayPauseButtons looks them up again only if they are
        // still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }        	
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }                	
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);		
        }	        

		// Theme color must be known before the action bar is styled
    	if (themeColor == -1) {
    		// The theme color must be known before the action bar is styled below. Once it is
    		// resolved, it is not asked for again.
    		themeColor = ActionBarHelper.getThemeId(this);
    	}        
		            
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, themeHelper.getStyle(this, "list"));            	
    		ActionBarHelper.applyTheme(this, bar, themeColor);
        }
        
		ListView main = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(main);	
		        
        backgroundImage = (ImageView) findViewById(R.id.background_image);                
        if (backgroundImage != null) {   
        	BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio42404_background_image);        	        	 
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	backgroundFrosting.setBackgroundColor(0x7f333333);
        }
		        
        boolean loadTrackInfo = false;
        // A pending item means a fetch was running when the old instance went away, so the info
        // must be loaded again. Otherwise only an open info dialog needs it.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
        	pendingItem = (AudioItem) savedInstanceState.getParcelable(PENDING_ITEM);
        	if (pendingItem != null) {        		
        		loadTrackInfo = true;
        	} else {
        		loadTrackInfo = showingTrackInfo;
        	}
        	trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);	               		        	
        	statusText = savedInstanceState.getString(STATE_TRACK_STATUS_TEXT);
    		// The title is shown again only when one was saved; a null status keeps whatever the
    		// layout shows.
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
    		needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);    		
    		playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);    		
        }
		        
        // Cleared on every creation, so refreshList does not auto-start a track after recreation.
        restorePending = false;       

	    // While the manager is already loading, no new request is sent. Its result arrives through
	    // PlaylistManagerReceiver once onStart registers it.
	    if (!Radio42404_PlaylistManager.isLoading(this)) {
		    playlistExpandable = Playlist.isExpandable(this,
			        R.array.Radio42404_track_types, R.array.Radio42404_track_files);
		    if (playlistExpandable) {
			    needRefreshAction = true;
			    boolean preserve = showingTrackInfo || loadTrackInfo;
			    // Skip the age check while track info is being shown
			    long maxAge = preserve ? 0L : 86400000L;
			    // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
			    // makes the receiver call expandPlaylist.
			    loadPlaylist(maxAge);
		    } else {		        					
			    String playlistUrl = "Radio42404/radio_playlist_301216_315366_42404";
			    // The fixed list is built synchronously from the four resource arrays with the
			    // stored modes, so it already exists when onStart runs.
			    playlist = new PlaylistBuilder(this)
		            .setPath(playlistUrl)
		            .setTracks(this, R.array.Radio42404_track_files,
		                R.array.Radio42404_track_titles, R.array.Radio42404_track_descriptions,
		                R.array.Radio42404_track_types)
		            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		            .setPlaylistMode(getPlaylistMode())
		            .setRepeatMode(getRepeatMode())
		            .setOwner(getClass().getName())
		            .build();           
			    refreshList(main);
		    }
	    } else {        	
	    	// After recreation the flags restored from the bundle are kept. Only a first start
	    	// recomputes them.
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this,
			            R.array.Radio42404_track_types, R.array.Radio42404_track_files);	    			    		
	    		needRefreshAction = playlistExpandable;
	    	}
	    	
		    // An expansion already running shows the spinner, or marks it pending until the menu
		    // exists.
		    if (Radio42404_PlaylistManager.isExpanding(this)) {
		    	showRefreshProgress();
		    }
	    }

		// The hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);		
		ServiceHelper.initialize(this);

	    Display displayParam = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
	    if (displayParam != null) {
	    	screenRotation = displayParam.getRotation();
	    }	    
    }       

    /**
     * Each menu item carries its action as the group id and the row position as the item id, and
     * onContextItemSelected reads them back the same way. Items are added only for a valid index;
     * the info entry also needs a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(AUDIO_CONTEXT_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone needs both the switch and a phone radio, which matches the check in
            // setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(AUDIO_CONTEXT_OPEN_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(AUDIO_CONTEXT_OPEN_AS_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(AUDIO_CONTEXT_OPEN_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(AUDIO_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
	
    /**
     * Binds the service once and registers the receivers. updateNowPlaying then brings the labels
     * up to date, since broadcasts sent while the screen was stopped were not received.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);		        
		        
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// serviceBinding blocks a second bind while one is pending. onStop clears both flags when
		// it unbinds.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.audio.action.START", null, this, AudioService.class);
			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if it is not running. The START action and
			// PLAYER_TYPE go on the bind intent.
			bindService(msgIntent, serviceConnection, Context.BIND_AUTO_CREATE);		
		}
		
		if (audioServiceReceiver == null) {				
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.broadcast.STATE_CHANGED"); 
	    	filter.addAction("com.mivorio.dev315366.app301216.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev315366.app301216.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev315366.app301216.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev315366.app301216.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Radio42404$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter); 
	    	}
	    }
		
		if (setRingtoneReceiver == null) {						
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.mivorio.dev315366.app301216.SetRingtoneService.ERROR");        	
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Radio42404$SetRingtoneReceiver(this);        	
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, filter); 
	    	}		    	
		}        

		if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_SAVED");	    	
	    	filter.addAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_EXPANDED");	    	
			filter.addAction("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.ERROR");			        	
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Radio42404$PlaylistManagerReceiver(this);     	
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
		}		

		updateNowPlaying();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * The share item is kept only when shareProviderEnabled is set. The refresh item is kept only
     * when needRefreshAction is set, and a spinner requested before the menu existed is shown now
     * that the item is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);                                                   

    	if (shareProviderEnabled) {
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
    			shareActionProvider.setShareHistoryFileName("share_history.xml");
    			shareActionProvider.setShareIntent(createShareIntent());
    		}
    	} else {
    	    menu.removeItem(R.id.share);    	        		    	
    	}

        inflater.inflate(R.menu.default_options_menu, menu);                                           
            	
    	if (needRefreshAction) {
    	    refreshMenuItem = menu.findItem(R.id.refresh);
    	    if (progressPending) {
    	    	showRefreshProgress();
    	    }
    	} else {
    		refreshMenuItem = null;
    	    menu.removeItem(R.id.refresh);    	        		    	        	    	
    	}	    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Prefers what the service is playing. Otherwise it describes the list's current item. If
     * neither gives text, the action bar title is used inside listening_to. The text is sent as a
     * plain text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
    	String shareMetaData = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is not shared, so a stopped service falls back to the URI
			// or the title text.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareMetaData = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem nowPlayingItem = audioService.getCurrentItem();
            
			if (nowPlayingItem != null) {
				boolean shareUri = nowPlayingItem.shouldShareUri();
				if (shareUri) {
					if (shareMetaData.length() > 0) {
						shareMetaData += " ";
					}
					shareMetaData += nowPlayingItem.getUri();
				}	
			}								
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
	        AudioItem item = playlist.getCurrentItem();
	        shareMetaData = describeItem(item);
		}
		String title;
		if (shareMetaData.length() == 0) {
    		title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
    	} else {
    		title = shareMetaData;
    	}		
		
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, title);    		
    	return shareIntent;		    
    }

    /**
     * Items left unhandled here pass on to ActionBarHelper and then to the default handling. The
     * shuffle items report false after changing the mode, so they pass on too. The repeat items
     * count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {                        	
                    Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                    
                    startService(msgIntent);
                }
                handled = true;
            }
            break;
            case R.id.refresh : {                                        
            	// Scroll position and playback state are saved before the list is rebuilt, so
            	// refreshList can restore the scroll afterwards.
            	savePlaybackState();
                expandPlaylist();
                handled = true;
            }
            break;
            case R.id.share : {
    			startActivity(createShareIntent());
                handled = true;
    		}
            break;     
    		case R.id.shuffle_mode_on:
    		{
	         	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            	handled = false;
    		}
    		break;     
        	case R.id.shuffle_mode_off:
    		{
    			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	handled = false;
    		}
    		break;            	            	     	
        	case R.id.repeat_mode_off:
    		{
    			if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);                                            			
            		handled = true;
    			}
    		}
    		break;            	            	     	
        	case R.id.repeat_mode_single:
    		{
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);                            			
        			handled = true;
        		} 
    		}
    		break;            	            	     	
        	case R.id.repeat_mode_all:
    		{
        		if (playlist != null) {
	            	setRepeatMode(RepeatMode.ALL_TRACKS, null);                            		
	            	handled = true;   		                			
        		}           			
    		}
    		break;
        	case R.id.goto_current_track:
    		{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();        					
        		handled = true;
    		}
    		break;        				            	            	     	    		        
    		default: {            			
    			handled = false;
            }
            break;
        }                
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	/**
	 * With no refresh item yet, the request is remembered in progressPending and carried out by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressPending = false;
	    } else {
	    	progressPending = true;
	    }		
	}
	
	/**
	 * The pending flag is cleared too, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
	    }
	    progressPending = false; 
	}
	
	/**
	 * Stores the first visible row and its pixel offset in the activity's own preferences;
	 * refreshList reads them back with setSelectionFromTop. For example, row 5 scrolled 12 px up
	 * saves 5 and -12. With a playlist, its state name and current index are stored too.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString(LAST_STATE, playlist.getPlaybackState().name());
					ed.putInt(LAST_TRACK_INDEX, playlist.getCurrentIndex());					
				}
				ed.commit();
			}
		}	
	}
	
    /**
     * Publishes a list that has only path, modes and owner set through setCurrentPlaylist, then
     * asks the manager to fill it from the four resource arrays and save it as JSON. The result
     * comes back as PLAYLIST_EXPANDED or ERROR, and both paths in the receiver hide the spinner
     * started here.
     */
    final void expandPlaylist() {
		Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio42404_PlaylistManager.class);
		String playlistUrl = "Radio42404/radio_playlist_301216_315366_42404";
		PlaylistBuilder builder = new PlaylistBuilder(this);
		
		Playlist playlist = builder.setPath(playlistUrl)
		        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
	            .setRepeatMode(getRepeatMode())		        
		        .setOwner(getClass().getName())
		        .build();
		if (playlist != null) {
			Radio42404_PlaylistManager.setCurrentPlaylist(playlist);
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42404_track_files);
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42404_track_titles);        		        	
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42404_track_descriptions);
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42404_track_types);		
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42404_playlist.json");
			msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msgIntent);							
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();						
			ListView main = getListView();
			refreshList(main);
		}
	}	    

	/**
	 * Asks the manager to read the saved JSON file. maxAge is passed on unchanged: onCreate uses 0
	 * while track info is involved, and onRestart always uses 86400000.
	 */
	private void loadPlaylist(long maxAge) {
		Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.LOAD", null, this, Radio42404_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42404_playlist.json");
		msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(msgIntent);
	}
   
	/**
	 * The mode stored under PLAYLIST_MODE comes first, so it holds on the next start; then the
	 * local playlist's, the service's, and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		String storedMode = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE).getString(PLAYLIST_MODE, null);
		// valueOf throws if the stored string is not a PlaylistMode name. Only a missing key
		// reaches the fallbacks.
		PlaylistMode playlistMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Like getPlaylistMode: the mode stored under REPEAT_MODE, then the local playlist's, the
	 * service's, and OFF.
	 */
	final RepeatMode getRepeatMode() {
		String storedMode = getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE).getString(REPEAT_MODE, null);
		// Same rule as the playlist mode: a stored value that is not a RepeatMode name throws
		// instead of falling back.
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
	
	// Hands the new list to the service, keeping the service's current track selected
	void applyPlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.isDebugEnabled();
				// When the service holds a list other than the screen's, its current track is
				// carried over only if that list matches the new one. A list that does not match
				// makes the method return without replacing it.
				if (!serviceList.isEqualTo((Object) playlist)) {
				    if (!serviceList.matches(newList)) {
				        return;
				    }
					// The service's index is kept when it still points at the item being played.
					// Otherwise the item is looked up in the new list, first as an item and then
					// by URI; for example, an item with the same URI at position 2 gives index 2.
					int trackIndex = serviceList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newList.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newList.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index
					// unchanged.
					if (newList.isValidIndex(trackIndex)) {
						newList.setCurrentIndex(trackIndex);
					}
				}						
				// The new list takes over the service's playback state before it replaces the
				// service's list.
				newList.setPlaybackState(audioService.getState());					
			}
			audioService.setPlaylist(newList);
			audioService.syncPlaylist();
		}		
	}
	
	/**
	 * Compares the lists with matches, not by reference. A null service or a null local list
	 * counts as not playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * False without a cache service or a URI. Otherwise it checks that a file exists at the local
	 * path the service gives for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * The label is made visible after blinking stops, so it is shown whatever visibility the blink
	 * left.
	 */
	void stopTimeBlinking() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (progressUpdater != null) {
			progressUpdater.startBlinking();
		}
	}

	/**
	 * Looks up the seek bar again after onStop cleared it. 0:00 is shown even when there is no
	 * seek bar.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * statusText is stored before the view lookup, so the title is kept for saving even when the
	 * view is missing.
	 */
	void setTrackTitle(String title) {
	    statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
	    	trackTitleView.setText(title);
		}	    	
	}
	
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}		
		if (currentTimeView != null) {
            currentTimeView.setText(time);
		}			
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE, as on a device
	 * without a phone radio, makes this false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	
	
	/**
	 * Maps the three RingtoneManager types to display names for the toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String soundType;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundType;
	}
	
	/**
	 * Does nothing unless the service is playing this list. The title is taken from the service
	 * only while trackTitleView is null, which playTrack and onStop arrange, so the title is
	 * refreshed after a new track is chosen. A position of -1 shows 0:00, and while playing,
	 * progressRunnable is queued again one second ahead.
	 */
	final void updateNowPlaying() {		
        if (audioService != null && isPlayingThisPlaylist()) {                                                                                   
            if (audioService.hasCurrentTrack()) {            
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}            
	            
	            int position = audioService.getPosition();
	            if (position != -1) {
	                setCurrentTime(TimeFormatter.format(position));                    
	            } else {
	                setCurrentTime("0:00");
	            }
	            
                if (audioService.isPlaying() && currentTimeView != null) {
                	currentTimeView.removeCallbacks(progressRunnable);
                	currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }                                
            updatePlayPauseButtons(audioService.isPlaying());
        }		
	}
	
	/**
	 * Exactly one of play and pause is visible when both views exist. Pause is shown only when
	 * playing is true and the service holds this list.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean visible = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);           	
        }
        if (pauseButton != null) {
            if (visible) {                    	
            	pauseButton.setVisibility(View.VISIBLE);
            } else {
            	pauseButton.setVisibility(View.GONE);
            }
        }
	}		

	/**
	 * Creates the adapter once and afterwards only swaps its playlist. It then restores the scroll
	 * saved by savePlaybackState, or 0 and 0 when nothing was saved.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42404);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {	
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(index, top);						
			}			
			
			// Used once: track 0 starts only when the service is stopped, or paused on a different
			// list, and then the flag is cleared.
			if (restorePending && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
			    	playTrack(0);			    				    		
				}						
				restorePending = false;
			}
			                       		            
		}		
    }
	
	/**
	 * Sets the index, gives the list to the service and asks it to play that index.
	 * getListAdapter() is used without a null check, so the adapter must already be set through
	 * refreshList.
	 */
	void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}	    	
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();	
				audioService.setAutoPlay(false);
				Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());                    
				msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.TRACK_INDEX", trackIndex);     
				startService(msgIntent);
				// Clearing the cached title view makes updateNowPlaying take the new title from
				// the service.
				trackTitleView = null;                
		        // Without a connection the service is bound with the same play intent. With a
		        // connection, the labels are refreshed at once.
		        if (!serviceConnected) {   
		        	serviceBinding = true;
			        bindService(msgIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		        } else {
		            updateNowPlaying();          
		        }
			}
		}
	}
	
	/**
	 * Scroll and playback state are saved on every pause, so refreshList can restore the position
	 * after recreation or a refresh.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();				      
        retainingConfig = false;
	}	
	
    /**
     * Returning to an expandable list asks for it again according to the manager's status.
     * EXPANDED runs the expansion again, SAVED reloads the file with the age limit, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
	    if (playlistExpandable) {
	    	ActivityTracker.onRestart();
			PlaylistStatus status = Radio42404_PlaylistManager.getStatus(this);
		    if (status == PlaylistStatus.EXPANDED) {
		    	expandPlaylist();
		    } else if (status == PlaylistStatus.SAVED) {
		    	loadPlaylist(86400000L);
		    }
	    }
    }

    /**
     * Saves an expandable list unless a save is already running, then cancels the info task,
     * unbinds, unregisters the receivers and stops the progress tick. Cached views are dropped so
     * they are looked up fresh after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
	    if (playlistExpandable && !Radio42404_PlaylistManager.isSaving(this)) {
	    	savePlaylist();
	    }
	    
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        
        // Unbinding only happens when connected. A bind that is still pending keeps serviceBinding
        // set, so onStart does not bind again.
        if (serviceConnected) {            
            unbindService(serviceConnection);
            serviceConnected = false;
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
            currentTimeView.removeCallbacks(progressRunnable);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();                                  		
		ActivityTracker.onStop(this);
    }
	
    /**
     * The list is published through setCurrentPlaylist before the SAVE intent is sent, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.action.SAVE", null, this, Radio42404_PlaylistManager.class);
        msgIntent.putExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.FILENAME", "Radio42404_playlist.json");                    
        Radio42404_PlaylistManager.setCurrentPlaylist(playlist);      
        startService(msgIntent);											    	             		    	    	
	}
	
    /**
     * Cancels any running metadata fetch and releases the background image so its bitmap can be
     * collected.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;                
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);    
            backgroundImage = null;
        }
    }

    /**
     * Saves the list state, the pending fetch item, the dialog fields with the current scroll
     * offset, the spinner and refresh flags, and the title. onCreate and onRestoreInstanceState
     * read them back.
     */
    @Override    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);  				

       	if (pendingItem != null) {
       		outState.putParcelable(PENDING_ITEM, pendingItem);            		
       	}
    	outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
       	// The scroll offset is saved only while the dialog is showing. Otherwise the key is absent
       	// and onCreate reads 0.
       	if (showingTrackInfo) {
	        if (trackInfoView != null) {
	        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        	if (scrollView != null) {
		        	trackInfoScrollY = scrollView.getScrollY();
		        	outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
	        	}	        	
	        }           
       	}           
       	
       	outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
       	outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
       	outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
       	outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
       	outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
       	outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    	outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
    	outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);    	    	    	    		
    	outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    	outState.putString(STATE_TRACK_STATUS_TEXT, statusText);        	    		
    }
        
    /**
     * The saved list state is applied here and cleared, so later resumes keep the scroll the user
     * has since made.
     */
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);        
		listState = savedInstanceState.getParcelable("listState");
    }	        
    
    /**
     * Marks that a configuration change is retaining state. onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();    	
    }
         
    /**
     * The item id is the row position and the group id is the action, as set in
     * onCreateContextMenu. Each known group counts as handled whether or not it acted, and unknown
     * groups go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {            
            trackIndex += listOffset;
            int groupId = item.getGroupId();
            switch(groupId) {
                // The sound actions check their switches again before setAsSound. setAsSound also
                // checks the index and storage itself.
                case AUDIO_CONTEXT_OPEN_AS_RINGTONE: {
                	if (ringtoneEnabled) {
                		setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);	
                	}
                }             
                break;                                            
                case AUDIO_CONTEXT_OPEN_AS_NOTIFICATION_SOUND: {                                	
                	if (notificationEnabled) {
                		setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);	
                	}
                }             
                break;                                         
                case AUDIO_CONTEXT_OPEN_AS_ALARM_SOUND: {
                	if (alarmEnabled) {
                		setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);                		
                	}           
                }             
                break;                                                    
                case AUDIO_CONTEXT_SHARE: {
                	if (shareEnabled) {
                		Intent intent = null;
                		if (playlist != null) {
                			AudioItem audioItem = playlist.getItem(trackIndex);
                	        if (audioItem != null) {
								String title = describeItem(audioItem);
                    			// An empty result falls back to the action bar title, as in
                    			// createShareIntent.
                    			if (title.length() == 0) {
		                    		title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		                    	}		
		                    	
		                    	intent = new Intent(Intent.ACTION_SEND);
		                    	intent.setType("text/plain");
		                    	intent.putExtra(Intent.EXTRA_TEXT, title);
                			} else {
                				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                			}
                		} else {
                			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                		}
                		
    					if (intent != null) {
    						startActivity(intent);	
    					}                
                	}
                }             
                break;    
                case AUDIO_CONTEXT_SHOW_TRACK_INFO: {                                
                	if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {                                		                                                                                 
                        	audioItem.getTrackType().isLiveStream();
                            // The fetch itself runs in onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO, which reads pendingItem.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }                                      
                	}
                }               
                break;
                case AUDIO_CONTEXT_DOWNLOAD_TRACK: {
                	if (playlist != null) {
                    	AudioItem item2 = playlist.getItem(trackIndex);
                    	if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                    		if (audioCacheService != null) {
                    			// With the cache service available, the download starts directly,
                    			// and break leaves the switch so the intent below is skipped. The
                    			// download action asks for autoplay, while the precache action
                    			// below does not.
                    			audioCacheService.startDownload(item2.getUri(), false, true);                    	
                    			break;
                    		}
                    		Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item2.getUri());
                			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", true);                			                			                		
                			startService(msgIntent);
                    	}                		
                	}
                }             
                break;          
                case AUDIO_CONTEXT_PRECACHE_TRACK: {
                	if (playlist != null) {
                    	AudioItem item2 = playlist.getItem(trackIndex);
                    	if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
                    		if (audioCacheService != null) {
                    			audioCacheService.startDownload(item2.getUri(), false, false);                    	
                    			break;
                    		}
                    		Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item2.getUri());
                			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.AUTOPLAY", false);           			                			
                			startService(msgIntent);
                    	}                		
                	}
                }             
                break;     
                case AUDIO_CONTEXT_CANCEL_DOWNLOAD: {
                	if (playlist != null && audioCacheService != null) {
                    	AudioItem item2 = playlist.getItem(trackIndex);
                    	if (item2 != null) {
                    		audioCacheService.cancelDownload(item2.getUri());
                    	}
                	}
                }
                break;
                case AUDIO_CONTEXT_PLAY_TRACK: {
                	playTrack(trackIndex);
                }    
                break;
                case AUDIO_CONTEXT_RESUME_TRACK: {
                	playTrack(trackIndex);
                }    
                break;
                // Pause and stop apply only to the current track of a list the service is playing.
                // Other rows do nothing.
                case AUDIO_CONTEXT_PAUSE_TRACK: {                            
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();	
                        audioService.setAutoPlay(false);
                        Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());                    
                        startService(msgIntent);
                    }                                                        
                }
                break;
                case AUDIO_CONTEXT_STOP_TRACK: {                            
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();	
                        audioService.setAutoPlay(false);
                        Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());                    
                        startService(msgIntent);
                    }                                     
                }
                break;
                // For the current track of the playing list, the service's track is also cleared.
                // In every case where something changes, the cache progress for the URI is reset
                // to 0 and the rows are redrawn.
                case AUDIO_CONTEXT_DELETE_TRACK: {
                    if (audioService != null && playlist != null) {
                    	boolean removed;
                    	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.syncPlaylist();	
                            audioService.setAutoPlay(false);
                            audioService.clearCurrentTrack();
                            if (audioCacheService != null) {
                            	audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                            removed = true;	                        			
                    	} else if (audioCacheService != null) {
                    		audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                    		removed = true;
                    	} else {
                    		removed = false;
                    	}
                    	if (removed) {
	                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
		                	if (adapter != null) {
		                		adapter.notifyDataSetChanged();
		                	}  		                    	
                    	}
                    }
                }    
                break;                                
                // The cached file is deleted directly when the cache service is available.
                // Otherwise a DELETE intent is sent to AudioCacheService.
                case AUDIO_CONTEXT_REMOVE_TRACK: {
                	if (playlist != null) {                		
                    	AudioItem item2 = playlist.getItem(trackIndex);
                    	if (item2 != null) {
                    		if (audioCacheService != null) {
                    			audioCacheService.deleteCached(item2.getUri());
                    			break;
                    		}
                    		Intent msgIntent = new Intent("com.mivorio.dev315366.app301216.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                			msgIntent.putExtra("com.mivorio.dev315366.app301216.extra.FROM_URI", item2.getUri());
                			startService(msgIntent);                		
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
    protected void onUserLeaveHint() {
    }
	
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * The preference file written by setRepeatMode and setPlaylistMode and read first by the mode
     * getters. It is separate from the activity's own preferences used for scroll and playback
     * state.
     */
    private static final String AUDIO_PREFS = "com.mivorio.dev315366.app301216.AudioActivity";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_TRACK_STATUS_TEXT = "StatusText";
    /**
     * Bundle keys for onSaveInstanceState and onCreate. Each key must stay the same on both sides,
     * or restored values read as defaults.
     */
    private static final String PENDING_ITEM = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Group ids read by onContextItemSelected. onCreateContextMenu adds items for the ringtone,
     * notification, alarm, share and info groups.
     */
    private static final int AUDIO_CONTEXT_OPEN_AS_RINGTONE = 1;
    private static final int AUDIO_CONTEXT_OPEN_AS_NOTIFICATION_SOUND = 2;
    private static final int AUDIO_CONTEXT_OPEN_AS_ALARM_SOUND = 3;
    private static final int AUDIO_CONTEXT_SHARE = 4;
    private static final int AUDIO_CONTEXT_SHOW_TRACK_INFO = 6;
    private static final int AUDIO_CONTEXT_DOWNLOAD_TRACK = 11;
    private static final int AUDIO_CONTEXT_PRECACHE_TRACK = 12;
    private static final int AUDIO_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int AUDIO_CONTEXT_PLAY_TRACK = 14;
    private static final int AUDIO_CONTEXT_RESUME_TRACK = 15;
    private static final int AUDIO_CONTEXT_PAUSE_TRACK = 16;
    private static final int AUDIO_CONTEXT_STOP_TRACK = 17;
    private static final int AUDIO_CONTEXT_DELETE_TRACK = 18;
    private static final int AUDIO_CONTEXT_REMOVE_TRACK = 19;

	/**
	 * Keys in the activity's own preferences, written by savePlaybackState.
	 */
	private static final String LAST_STATE = "playerState";
	private static final String LAST_TRACK_INDEX = "currentTrack";	
        
}
