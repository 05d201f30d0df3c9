/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and broadcasts the result of each. onHandleIntent dispatches on the intent action: LOAD calls
 * loadPlaylist, EXPAND feeds the shared current playlist and four string-array resources into a
 * PlaylistExpander, and SAVE (or EXPAND with saving requested) calls savePlaylist. setStatus
 * records every step both in a field and in this class's private preferences, and the static
 * status queries read only the stored copy. The static currentPlaylist is shared with callers and
 * changes only after a fresh load or a successful expansion. CANCEL is acted on in onStartCommand
 * on the main thread, which flags the live store and expander for the worker's checks.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background and reports 
 * success or failure via broadcast intents
 */
public class Audio128249_PlaylistManager 
extends IntentService
{
   /**
    * Shared by all instances and by static callers. SAVE and EXPAND read it, and only a fresh load
    * or a successful expansion replaces it.
    */
   private static Playlist currentPlaylist;

   /**
    * Volatile because the worker thread writes it and onDestroy reads it on the main thread. Error
    * broadcasts copy its name into the STATUS extra.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Replaced by each load or save. The main thread may mark it cancelled while the worker still
    * uses it.
    */
   private volatile PlaylistCache playlistStore;
   /**
    * Holds the latest expansion's builder and is not cleared afterwards, so later cancel checks
    * still see it.
    */
   private volatile PlaylistExpander expander;
   
   /**
    * Never reset once a CANCEL arrives, so any later LOAD or EXPAND handled by this instance also
    * ends as cancelled.
    */
   private volatile boolean cancelRequested;

   public Audio128249_PlaylistManager() 
   {
      // IntentService uses this name for its worker thread.
      super("Audio128249_PlaylistManager");
   }
   
   static Playlist getCurrentPlaylist()
   {
      // Null until a playlist has been set, loaded or expanded.
      return currentPlaylist;
   }
   
   /**
    * @param fileName           file from which the playlist is loaded
    * @param maxAgeMillisecs    > 0 => maximum age of loaded playlist in milliseconds
    *                           <= 0 => no expiry
    * @return the playlist loaded if successful and not stale, null otherwise
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
   {
      // Non-null only when the load succeeds and the result is fresh.
      Playlist newlyLoadedPlaylist = null;
      
      playlistStore = new PlaylistCache();
   
      if (playlistStore != null)
      {         
         try
         {
            // Read before the load, so the time spent reading is not counted as age.
            long now = System.currentTimeMillis();
            
            playlistStore.load(this, fileName);

            // When the store reports cancelled, no status is set here and the status stays LOADING;
            // a failed read sets ERROR_LOADING. Both return null.
            if (!(playlistStore.isCancelled() || playlistStore.hasFailed()))
            {
               // Example: with the default maximum of 86,400,000 and a timestamp 30 hours old, age
               // is 108,000,000, which exceeds the limit, so the status is STALE. With
               // maxAgeMillisecs 0 the same file would be FRESH.
               long age = now - playlistStore.timestamp;
               
               if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs)))
               {
                  // A stale store's playlist is never read; the method returns null with STALE
                  // stored.
                  newlyLoadedPlaylist = playlistStore.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
               else
               {
                  setStatus(PlaylistStatus.STALE);
               }
            }
            else if (playlistStore.hasFailed())
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
         catch (FileNotFoundException e)
         {
            // Catching the subclass first keeps a missing file distinct (NOT_FOUND) from other
            // read errors (ERROR_LOADING).
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return newlyLoadedPlaylist;
   }

   /**
    * Returns the last status written by setStatus, read from preferences so callers need no
    * running instance. Returns UNKNOWN when nothing has been stored yet.
    */
   static PlaylistStatus getStoredStatus(ContextWrapper context)
   {  
      PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
      
      // retrieve most recently stored status
      SharedPreferences prefs = context.getSharedPreferences(
         "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager", Context.MODE_PRIVATE);
                      
      if (prefs != null)
      {
         if (prefs.contains("STATUS"))
         {
            // valueOf throws IllegalArgumentException for a stored string that is not an enum
            // name. setStatus stores only enum names.
            storedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));                  
         }
      }
      
      return storedStatus;
   }
   
   /**
    *  Can be called before this service is started without any negative effect
    * @param playlist  the Playlist to be set as current
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      // Writes only the static field, so it works before any instance is created.
      currentPlaylist = playlist;
   }

   /**
    * Saves the provided playlist and broadcasts the outcome
    * @param playlist  the playlist to save
    * @param fileName  file in which playlist will be saved
    */
   private void savePlaylist(Playlist playlist, String fileName)
   {
      // Invalid input (no playlist, or a null or empty name) bypasses the save and reaches
      // ERROR_SAVING below.
      if ((playlist != null) && (fileName != null) && !"".equals(fileName))
      {
         setStatus(PlaylistStatus.SAVING);
         
         playlistStore = new PlaylistCache(playlist);
         if (playlistStore == null) return;
         
         try
         {
            playlistStore.save(this, fileName);     
            // Stored before broadcasting, so receivers reading the stored status see SAVED.
            setStatus(PlaylistStatus.SAVED);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(
               "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_SAVED");
            // category to receive this broadcast (and not others)
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastIntent);
            // Skips the error path, which only invalid input or an IOException from save reaches.
            return;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      // A null fileName makes broadcastError leave out the FILENAME extra.
      broadcastError(fileName, null);
   }
   
   /**
    * Every status change passes through here, keeping the field and the stored copy in step.
    */
   private void setStatus(PlaylistStatus newStatus)
   {
      status = newStatus;
      
      // retrieve shared preferences and save status
      SharedPreferences prefs = getSharedPreferences(
         "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager", Context.MODE_PRIVATE);
   
      if (prefs != null)
      {
         // update shared preferences editor
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null)
         {         
            editor.putString("STATUS", newStatus.name());
            // commit is synchronous, so the stored status is written before any broadcast that
            // follows.
            editor.commit();
         }
      }
   }
   
   /**
    * Puts the current status name in every error broadcast, so the failure status must be set
    * before the call. The file name and playlist id extras appear only when they are not null.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent bcastIntent = new Intent();
      bcastIntent.setAction(
            "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.ERROR");
      // category to receive this broadcast (and not others)
      bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

      bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS", status.name());
      if (filename != null)
      {
         bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null)
      {
         bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.PLAYLIST_ID",
            playlistId);
      }
      sendBroadcast(bcastIntent);
   }
   
   static boolean isExpanding(ContextWrapper context)
   {
      // Works from any context, because it reads the stored status rather than an instance field.
      return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
   }
   
   static boolean isLoading(ContextWrapper context)
   {
      PlaylistStatus storedStatus = getStoredStatus(context);
      // EXPANDING counts as loading as well as busy.
      return (storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING);
   }
   
   static boolean isBusy(ContextWrapper context)
   {
      PlaylistStatus storedStatus = getStoredStatus(context);
      // LOADING alone does not count as busy; only SAVING or EXPANDING does.
      return (storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING);
   }
   
   /**
    * @see android.app.Service#onCreate()
    */
   @Override
   public void onCreate() 
   {
      super.onCreate();
   }
    
   /**
    * Cancels unfinished loading and expanding work; saving is left to complete.
    * @see android.app.Service#onDestroy()
    */
   @Override
   public void onDestroy() 
   {
      // A save is left to finish its file write. A load that is pending or running is cancelled by
      // setting the store state directly.
      if ((status != PlaylistStatus.SAVING) && 
          (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning()))
      {
         playlistStore.state = TaskState.CANCELLED;   
      }
      
      if ((expander != null) && (expander.isPending() || expander.isRunning()))
      {
          // The expander is cancelled regardless of status, as long as it is still pending or
          // running.
          expander.cancel();
      }
      
      super.onDestroy();
   }
   
   /**
    * @see android.app.IntentService#onHandleIntent(android.content.Intent)
    *      
    * Load/expand/save occur in background thread, and each outcome is 
    * reported via broadcast.
    */   
   @Override
   protected void onHandleIntent(Intent intent) 
   {            
      boolean broadcastPlaylistExpanded;
      
      if (intent != null) 
      {
         final String action = intent.getAction();
         if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.LOAD".equals(action)) 
         {   
            // Stored before the file name is validated, so an invalid request briefly shows
            // LOADING before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME");
            // Defaults to a day. A value of 0 or less disables expiry.
            long maxAgeMillisecs = intent.getLongExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

            if ((filename != null) && !"".equals(filename))
            {
               Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
               
               // Checked after the load because the cancel flag and the store state are set on the
               // main thread while the load runs. A cancel wins over any load result.
               if (cancelRequested || 
                  ((playlistStore != null) &&
                     playlistStore.isCancelled()) ||
                  ((expander != null) && 
                     expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
                  return;
               }
               
               if (loadedPlaylist != null)
               {
                  // Broadcast confirmation of successful playlist load    
                  if (loadedPlaylist != null) 
                  {              
                     Intent bcastIntent = new Intent();
      
                     bcastIntent.setAction(
                        "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     // category to receive this broadcast (and not others)
                     bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Swapped in before broadcasting, so receivers that call getCurrentPlaylist
                     // see the loaded playlist.
                     currentPlaylist = loadedPlaylist;
                     bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", filename);
                     sendBroadcast(bcastIntent);
                  }
               }
               else
               {
                  // Broadcast confirmation of unsuccessful playlist load 
                  Intent bcastIntent = new Intent();
   
                  bcastIntent.setAction(
                     "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  // category to receive this broadcast (and not others)
                  bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                  // Carries NOT_FOUND, STALE or ERROR_LOADING.
                  bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS", status.name());
                  bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", filename);
                  sendBroadcast(bcastIntent);
               }
            }
            else
            {
               // Covers a missing or empty FILENAME extra.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } 
         else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.EXPAND".equals(action))               
         {
            // Set first, so a missing source below turns it into ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);

            // read once, the current playlist may be replaced by another thread
            Playlist source = currentPlaylist;
            if (source == null)
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }

            // Taken from the snapshot, so broadcasts name the playlist actually expanded.
            String playlistId = source.getId();
            
            // Retrieve Intent fields    
         
            String savePlaylistFilename;
            
            boolean saveAfterExpanding;
            
            // The four resource ids each default to 0 when their extra is absent.
            int filesResId =
               intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID", 0);
            
            int titlesResId =
               intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID", 0);
            
            int descriptionsResId =
               intent.getIntExtra(
                  "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            
            int trackTypesResId =
               intent.getIntExtra(
                  "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);     
         
            savePlaylistFilename = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME");
            
            saveAfterExpanding = false;
            // A null file name passes this test, so saving can still be requested; savePlaylist
            // then reports ERROR_SAVING for the null name.
            if (!"".equals(savePlaylistFilename))            
            {            
               saveAfterExpanding = intent.getBooleanExtra(
                  "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }

            Resources res;
            Playlist expanded = null;
            
            // A cancel that arrived before building ends the request here, before any expander
            // exists.
            if (cancelRequested)
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, source.getId());
               return;
            }
            else if ((res = getResources()) != null)
            {
               // Stored in the field before build, so the main thread can cancel it while
               // building.
               expander = new PlaylistExpander(playlistId, source.getTitle());
               if (expander != null)
               {                 
                  // Each id must name a string-array resource; otherwise getStringArray throws
                  // Resources.NotFoundException, and this method does not catch it.
                  String[] files        = res.getStringArray(filesResId);
                  String[] titles       = res.getStringArray(titlesResId);
                  String[] descriptions = res.getStringArray(descriptionsResId);
                  String[] trackTypes   = res.getStringArray(trackTypesResId);

                  // Merges the source's description, times and tracks with the resource arrays;
                  // build yields the expanded playlist, or null.
                  expanded = expander.withDescription(source.getDescription()).
                     withCreationTime(source.getCreationTime()).
                     withTracks(source.getTracks()).
                     withModificationTime(source.getModificationTime()).
                     withTrackResources(files, titles, descriptions, trackTypes).
                     build();
               }
            }
   
            // Comes before the result test, so a cancel during build gives CANCELLED_EXPANDING
            // even when build returned a playlist.
            if ((expander != null) && expander.isCancelled())
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlistId);
               return;
            }

            if (expanded != null)
            {
               setStatus(PlaylistStatus.EXPANDED);
               broadcastPlaylistExpanded = true;
            }
            else
            {
               // On a null result the shared playlist is kept and no save is attempted.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastPlaylistExpanded = false;
               broadcastError(null, playlistId);
               return;
            }
            
            if (broadcastPlaylistExpanded && (expanded != null)) 
            {  
               // Broadcast confirmation of successful playlist expansion               
               Intent bcastIntent = new Intent();
   
               bcastIntent.setAction(
                  "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
               // category to receive this broadcast (and not others)
               bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               
               // Replaced before the broadcast, matching the load path.
               currentPlaylist = expanded;
               bcastIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
               sendBroadcast(bcastIntent);
            }

            if (saveAfterExpanding && (expanded != null))
            {
               // Follows the EXPANDED broadcast, so the status advances to SAVING and then to
               // SAVED or ERROR_SAVING, each with its own broadcast.
               savePlaylist(expanded, savePlaylistFilename);
            }            
         } 
         else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.SAVE".equals(action))               
         {
            // savePlaylist sets SAVING again for valid input.
            setStatus(PlaylistStatus.SAVING);
            
            // Retrieve intent fields
            String filename = intent.getStringExtra(
               "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME");

            // Uses the shared field, which setCurrentPlaylist may have filled before the service
            // started. A null value ends in ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);    
         } 
         else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.CANCEL".equals(action))
         {
            // ACTION_CANCEL is handled in onStartCommand
         }
      }
   }
   
   
   /**
    *  ACTION_CANCEL intent is handled here, before it is queued, so that 
    *  running work is flagged as cancelled and the service is stopped.
    *   
    * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) 
   {
      // Runs on the main thread, so a cancel reaches work already running on the worker.
      if (intent != null) 
      {
         final String action = intent.getAction();
         if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.CANCEL".equals(action))
         {            
            cancelRequested = true;
            
            if (playlistStore != null)
            {
               // Unlike onDestroy, this cancels the store even while a save is running.
               playlistStore.state = TaskState.CANCELLED;
            }
            
            if (expander != null)
            {
               expander.cancel();
            }
            
            // Stopping the service leads to onDestroy.
            stopSelf();
         }
      }
      
      // The CANCEL intent is still queued by IntentService and later reaches onHandleIntent, which
      // ignores it.
      return super.onStartCommand(intent, flags, startId);
   }
}
