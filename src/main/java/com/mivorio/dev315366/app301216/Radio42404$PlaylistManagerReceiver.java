/*
 * Reacts to the playlist manager's broadcasts for the Radio42404 screen. A LOADED or EXPANDED
 * result takes the manager's current playlist, copies the screen's repeat and shuffle modes onto
 * it, hands it to the service and redraws the list. A NOT_LOADED result starts an expansion, whose
 * result comes back later as EXPANDED. The loaded path also sends the list back to be saved, while
 * the expanded and ERROR_EXPANDING paths hide the refresh spinner. The decision to replace the
 * service's list is made before activity.playlist changes, because that check compares against the
 * old list.
 */
package com.mivorio.dev315366.app301216;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42404$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The screen whose playlist, service and views are changed. It is fixed at construction.
	 */
	final Radio42404 activity;
	
	public Radio42404$PlaylistManagerReceiver(Radio42404 activity) {
		this.activity = activity;
	}
    
    /**
     * Registered in the activity's onStart and unregistered in onStop, so manager results that
     * arrive while the screen is stopped are not seen here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean acceptNewPlaylist;		        	
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// This is evaluated before activity.playlist is replaced. The service receives the new
        	// list only if it has no list yet or its list matches the screen's old one. A service
        	// list that does not match is left as it is.
        	acceptNewPlaylist = activity.audioService != null
        	        && (activity.audioService.getPlaylist() == null
        	        || activity.audioService.getPlaylist().matches(activity.playlist));		        		       
    		// Both modes are read first because getRepeatMode and getPlaylistMode fall back to
    		// activity.playlist when nothing is stored, and that list is replaced below.
    		RepeatMode repeatMode = activity.getRepeatMode(); 
	        PlaylistMode playlistMode = activity.getPlaylistMode();
            
	        // A null result leaves the screen's list unchanged and skips every update below,
	        // including the save.
	        Playlist newList = Radio42404_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
            	activity.playlist = newList;
            	// The current repeat and playlist modes are kept before the list goes to the
            	// service.
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
            	
            	// applyPlaylist carries the service's current track over into the new list when
            	// the lists match, then gives the list to the service.
            	activity.applyPlaylist(activity.playlist);                	
            	
                activity.refreshList(activity.getListView());
            	// A loaded list is written back through a SAVE request to the manager. The
            	// EXPANDED branch does not save here, because expandPlaylist already asks for
            	// SAVE_AFTER_EXPANDING.
            	activity.savePlaylist();

            	// This hand-over is repeated after applyPlaylist using the flag computed before
            	// the list changed.
            	if (acceptNewPlaylist) {
            		activity.audioService.setPlaylist(activity.playlist);
        			activity.audioService.syncPlaylist();                			
            	}

                activity.updateNowPlaying();
                // updateNowPlaying never starts blinking, so a paused playback of this list is
                // marked again here.
                if (activity.audioService != null
			            && activity.isPlayingThisPlaylist()
		                && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored list could be loaded, so the list is rebuilt from the resource arrays
            // through an EXPAND request. Its result arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	// Same order as the loaded branch: the service hand-over is decided before
        	// activity.playlist changes.
        	acceptNewPlaylist = activity.audioService != null
        	        && (activity.audioService.getPlaylist() == null
        	        || activity.audioService.getPlaylist().matches(activity.playlist));		        		       
    		RepeatMode repeatMode = activity.getRepeatMode(); 
	        PlaylistMode playlistMode = activity.getPlaylistMode();
            
	        Playlist newList = Radio42404_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
            	activity.playlist = newList;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlaylistMode(playlistMode);
            	
            	activity.applyPlaylist(activity.playlist);                	
            	
                // Unlike the loaded branch, nothing is saved or re-timed here; the expansion
                // request already asked the manager to save.
                activity.refreshList(activity.getListView());
	    		
				if (acceptNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();	
                }
            }
            // The spinner is hidden even when no list came back, so a null result does not leave
            // it running.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {		    	
            // Nothing to update after saving
        } else if ("com.mivorio.dev315366.app301216.Radio42404.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must be a PlaylistStatus name, because valueOf throws for any other
            // text. A missing extra does nothing.
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app301216.PlaylistManager.extra.STATUS");
            if (statusText != null) {
            	PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                // Only ERROR_EXPANDING changes the screen, by hiding the refresh spinner. Every
                // other status is ignored.
                switch (status) {
                    case ERROR_EXPANDING: {
	            	    activity.hideRefreshProgress();
                    }
                    break;
                    default:
                    break;
                }
            }                                    
        }	        		
    }
}
