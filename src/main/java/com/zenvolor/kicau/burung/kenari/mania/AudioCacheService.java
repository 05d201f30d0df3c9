/*
 * Keeps a URL-to-file audio cache in memory and serves it to bound screens through the CacheStore
 * methods, which mostly forward to the inner cache and return empty defaults once it is gone.
 * Downloads, saves and loads are handed to the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services by intent. Their replies come back through three receivers registered
 * in onCreate, which update the shared fields and re-broadcast under this service's AudioCache
 * actions. Saving and loading are serialised: requestLoad saves the current file first and parks
 * the next name, and the saver receiver starts that load when the save ends.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	/**
	 * Name of the file the in-memory cache came from; empty until a load succeeds, and an empty
	 * name makes requestLoad load directly and onDestroy skip saving.
	 */
	String cachedFileName="";
	/**
	 * File to load after the current save ends; empty when none is parked.
	 */
	String nextFileName="";

	/**
	 * Replaced by the parcelled map on each successful load and set to null in onDestroy, which is
	 * why every delegate checks it.
	 */
	CacheStore cache=new AudioCacheMap();
	/**
	 * Set through setListener and only stored here; it is not passed to the inner cache.
	 */
	CacheListener listener;
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	boolean saving;
	/**
	 * Name of the save in flight; replies for other names are ignored, and saveCache refuses a
	 * second save of this name. Empty after onCreate.
	 */
	String pendingSaveFile;
	
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	boolean loading;
	/**
	 * Same role as pendingSaveFile, for loads.
	 */
	String pendingLoadFile;
	
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	private final Handler handler=new Handler();

	/**
	 * From Android 13 (TIRAMISU) a receiver registered at runtime must say whether other apps may
	 * reach it; these are registered as not exported, while older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	/**
	 * Passes the whole map in the intent for AudioCacheSaver to write; saving and pendingSaveFile
	 * are set before the start so the reply can be matched. A null or empty name, a missing cache,
	 * or a name already being saved does nothing.
	 */
	private void saveCache(String FileName) {
		boolean valid=
				FileName!=null &&
				FileName.length()>0 && 
				cache!=null && 
				!FileName.equals(pendingSaveFile);
		if (valid) {
			Intent saverIntent=new Intent(AudioCacheService.this, AudioCacheSaver.class);
			saverIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			saverIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", FileName);
			saving=true;
			pendingSaveFile=FileName;
			AudioCacheService.this.startService(saverIntent);
		}
	}

	/**
	 * Asks AudioCacheLoader for the named file; the new map arrives in the loader receiver, not
	 * here. Refuses a null or empty name, a missing cache, or the file already pending.
	 */
	final void loadCache(String FileName) {
		boolean valid=
				FileName!=null &&
				FileName.length()>0 && 
				cache!=null && 
				!FileName.equals(pendingLoadFile);
		if (valid) {
			Intent saverIntent=new Intent(AudioCacheService.this, AudioCacheLoader.class);
			saverIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", FileName);
			loading=true;
			pendingLoadFile=FileName;
			AudioCacheService.this.startService(saverIntent);
			// Drops the parked name once its load has started so it is not started twice.
			if (FileName.equals(nextFileName))
				nextFileName="";
		}
	}
	
	/**
	 * Example: with nothing cached, requestLoad("a.dat") loads at once; with "a.dat" cached,
	 * requestLoad("b.dat") parks "b.dat" and saves "a.dat" first, and requestLoad("a.dat") only
	 * clears the parked name.
	 */
	public void requestLoad(String FileName) {
		if (FileName!=null && FileName.length()>0) {
			if ((cachedFileName==null) || (cachedFileName.length()==0)) { // belum ada cache yang dimuat
				loadCache(FileName);
			} else {
				if (!FileName.equals(cachedFileName)) {
					nextFileName=FileName;
					saveCache(cachedFileName);
				} else
					nextFileName="";
			}
		}
	}
	
	public void cancelDownload(final String fileFrom) {
		boolean valid=
				(cache!=null)&&
				(fileFrom!=null)&&
				(fileFrom.length()>0);
		if (valid) {
			CacheState status=cache.getStatus(fileFrom);
			// Only a download in the DOWNLOADING state is sent a cancel; a queued item or one in
			// any other state is left as it is.
			if (status!=CacheState.QUEUED) {
				if (status==CacheState.DOWNLOADING) {
					Intent downloaderCancelIntent=new Intent(
					   "com.zenvolor.kicau.burung.kenari.mania.FileDownloader.action.CANCEL",
					   null,
					   AudioCacheService.this.getApplicationContext(),
					   FileDownloader.class
					 );
					downloaderCancelIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fileFrom);
					AudioCacheService.this.startService(downloaderCancelIntent);
				}
			}
		}
	}

	/**
	 * Returns true when the file was found in the cache or a download was started, false for a
	 * null or empty URL, a missing cache or unready storage.
	 */
	public boolean download(String fileFrom, boolean overwrite, boolean autoplay) {
		boolean valid=
			(cache!=null)&& // harus sudah ditentukan instance-nya
			(fileFrom!=null)&&
			(fileFrom.length()>0);
		if (valid) {
			// Reuses a cached entry only if its file is still on disk; a missing file falls
			// through to a fresh download. On reuse the status becomes READY and ALREADY_IN_CACHE
			// carries the path and autoplay flag.
			if ((!overwrite)&&(cache.isCached(fileFrom))) {
				String fileTo=cache.getFilePath(fileFrom);
				File tempFile=new File(fileTo);
				if (tempFile.exists()) {
					cache.setStatus(fileFrom, CacheState.READY);
					Intent intentR=new Intent();
					intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.ALREADY_IN_CACHE");
					intentR.addCategory(Intent.CATEGORY_DEFAULT);
					intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fileFrom);
					intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", fileTo);
					intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", autoplay);
					sendBroadcast(intentR);
					return(true);
				}
			}
			boolean ready=AudioSettings.isStorageReady();
			if (ready) {
				// QUEUED is set before the downloader starts; the downloader receiver later moves
				// it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
				cache.setStatus(fileFrom, CacheState.QUEUED);
				File temp=new File(cache.getCacheDirectory());
				// Creates the cache directory, and any missing parents, before a path inside it is
				// made for the URL.
				temp.mkdirs();
				String fileTo=cache.createFilePath(fileFrom);
				cache.setFilePath(fileFrom, fileTo);
				Intent Downloader=new Intent(this, FileDownloader.class);
				Downloader.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fileFrom);
				Downloader.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", cache.getFilePath(fileFrom));
				Downloader.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ACCEPT_HEADER", "audio/*");
				Downloader.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", autoplay);
				Downloader.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.OVERWRITE", false);
				ArrayList<String> Unacceptable=new ArrayList<String>();
				Unacceptable.add("text/html");
				Downloader.putStringArrayListExtra("com.zenvolor.kicau.burung.kenari.mania.extra.UNACCEPTABLE_MIME_TYPES", Unacceptable); // kalau error intinya si server ga ngeluarin file yang mesti diambil.
				startService(Downloader);
				return(true);
			} else
				return(false);
		} else
			return(false);
	}

	/**
	 * Returns true whenever the URL is cached and storage is ready, even if its path is empty and
	 * nothing is done; false otherwise.
	 */
	public boolean deleteItem(String fileURL) {
		boolean valid=
			(cache!=null)&& // harus sudah ditentukan instance-nya
			(fileURL!=null)&&
			(fileURL.length()>0)&& 
			AudioSettings.isStorageReady()&&
			cache.isCached(fileURL);
		if (valid) {
			String path=cache.getFilePath(fileURL);
			if (path!=null && path.length()>0) {
				File temp=new File(path);
				if (temp.exists()) {
					// An existing file is passed to CallbackAsyncTask with an ExistsCheckCallback
					// for this URL and path; the cache entry is not changed on this line.
					CallbackAsyncTask task=new CallbackAsyncTask(new ExistsCheckCallback(AudioCacheService.this, fileURL, path));
					task.execute(path);
				} else {
					// The file is already gone, so the entry is only reset: marked incomplete and
					// READY.
					cache.setComplete(fileURL, false);
					cache.setStatus(fileURL, CacheState.READY);
				}
			}
			return(true);
		} else
			return(false);
	}
	
	/**
	 * Each broadcast helper sends an implicit broadcast with CATEGORY_DEFAULT; broadcastFilter
	 * lists the same actions for the receiving screens.
	 */
	final void broadcastDownloading(String fromURI, String toPath) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.DOWNLOADING");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fromURI);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", toPath);
		sendBroadcast(intentR);
	}
	
	final void broadcastDownloaded(String fromURI, String toPath, boolean autoplay) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.DOWNLOADED");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fromURI);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", toPath);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", autoplay);
		sendBroadcast(intentR);
	}
	
	/**
	 * The three error helpers share one ERROR action and differ in extras: here FILE is empty,
	 * broadcastFileError fills FILE, and broadcastErrorMessage also adds ERROR_MESSAGE.
	 */
	final void broadcastError() {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.ERROR");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILE", "");
		sendBroadcast(intentR);
	}
	
	final void broadcastFileError(String fileURI) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.ERROR");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILE", fileURI);
		sendBroadcast(intentR);
	}
	
	final void broadcastErrorMessage(String fileURI, String err) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.ERROR");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE", err);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILE", fileURI);
		sendBroadcast(intentR);
	}
	
	final void broadcastDeleted(String fileURI, String path) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.DELETED");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fileURI);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", path);
		sendBroadcast(intentR);
	}
	
	/**
	 * Sends the status as its enum name, so receivers can turn it back with CacheState.valueOf; a
	 * null status throws here.
	 */
	final void broadcastStatusChange(String fileURI, CacheState status) {
		Intent intentR=new Intent();
		intentR.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.STATUS_CHANGE");
		intentR.addCategory(Intent.CATEGORY_DEFAULT);
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.STATUS", status.name());
		intentR.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILE", fileURI);
		sendBroadcast(intentR);
	}
	
	/**
	 * Shared by loader and saver cancels, so FILENAME alone does not tell which one was cancelled.
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * The actions this service broadcasts, for the screens' AudioCacheServiceReceivers.
	 */
	static IntentFilter broadcastFilter() {
		// Builds the full action names from the shared prefix, nine in all.
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED", "ERROR", "DELETED",
				"STATUS_CHANGE", "CANCELLED", "SAVED", "LOADED"}) {
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast." + action);
		}
		return filter;
	}

	final void broadcastSaved(String fileName) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder around this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// A null or EMPTY cache is replaced by a fresh map before a listener is attached.
		if ((cache==null) || (cache instanceof AudioCacheMap && cache==AudioCacheMap.EMPTY))
			cache=new AudioCacheMap();
		// This listener stays until a successful load, whose receiver attaches its own to the new
		// map.
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is created and registered only when its field is still null.
		if (downloaderReceiver==null) {
			IntentFilter downloaderFilter=new IntentFilter();
			downloaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver=new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver!=null)
				registerAppReceiver(downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver==null) {
			IntentFilter saverFilter=new IntentFilter();
			saverFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver=new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver!=null) {
				registerAppReceiver(saverReceiver, saverFilter);
				// The saver and loader flags start cleared here, alongside their receivers.
				saving=false;
				pendingSaveFile="";
			}
		}
		if (loaderReceiver==null) {
			IntentFilter loaderFilter=new IntentFilter();
			loaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver=new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver!=null) {
				registerAppReceiver(loaderReceiver, loaderFilter);
				loading=false;
				pendingLoadFile="";
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so that save's reply is no longer
		// heard here.
		if (downloaderReceiver!=null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver=null;
		}
		if (saverReceiver!=null) {
			unregisterReceiver(saverReceiver);
			saverReceiver=null;
			saving=false;
			pendingSaveFile="";
		}
		if (loaderReceiver!=null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver=null;
			loading=false;
			pendingLoadFile="";
		}
		// Must run before cache is nulled, because saveCache needs the map; an empty
		// cachedFileName skips it.
		saveCache(cachedFileName);
		if (cache!=null)
			cache.setListener(null);
		cache=null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true has Android call onRebind when clients bind again.
		return true;
	}

	/**
	 * The CacheStore methods below forward to the inner cache; after onDestroy they return empty
	 * values instead: an empty item, false, "", or NONE.
	 */
	@Override
	public CacheItem getItem(String url) {
		if (cache!=null)
			return cache.getItem(url);
		else
			return CacheItem.empty();
	}

	@Override
	public boolean hasItem(String url) {
		if (cache!=null)
			return cache.hasItem(url);
		else
			return false;
	}

	@Override
	public void setProgress(String url, int progress) {
		if (cache!=null)
			cache.setProgress(url, progress);
	}

	@Override
	public void setFilePath(String url, String filePath) {
		if (cache!=null)
			cache.setFilePath(url, filePath);
	}

	@Override
	public void setStatus(String url, CacheState status) {
		if (cache!=null)
			cache.setStatus(url, status);
	}

	@Override
	public void setStatusAndProgress(String url, int progress, CacheState status) {
		if (cache!=null)
			cache.setStatusAndProgress(url, progress, status);
	}

	@Override
	public void setComplete(String url, boolean complete) {
		if (cache!=null)
			cache.setComplete(url, complete);
	}

	@Override
	public boolean isCached(String url) {
		if (cache!=null)
			return cache.isCached(url);
		return false;
	}

	@Override
	public String getCacheDirectory() {
		if (cache!=null)
			return cache.getCacheDirectory();
		else
			return "";
	}

	@Override
	public void setListener(CacheListener listener) {
		// Stored on the service only; the inner cache keeps the listener set in onCreate or by the
		// loader receiver.
		this.listener=listener;
	}
	
	@Override
	public CacheState getStatus(String url) {
		if (cache!=null)
			return cache.getStatus(url);
		return CacheState.NONE;
	}
	
	@Override
	public String getFilePath(String url) {
		if (cache!=null)
			return cache.getFilePath(url);
		return "";
	}

	/**
	 * The screens' call for the URL's cached file: the stored path, empty when it has none.
	 */
	public String getCacheFilePath(String url) {
		return getFilePath(url);
	}

	@Override
	public String getFileName(String url) {
		if (cache!=null)
			return cache.getFileName(url);
		return "";
	}

	@Override
	public String createFilePath(String url) {
		if (cache!=null)
			return cache.createFilePath(url);
			return "";
	}
	
	/**
	 * START and SET_ITEM are accepted but do nothing; SAVE_CACHE and LOAD_CACHE fall back to a
	 * default file name when FILENAME is missing or empty.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action=intent.getAction();
		boolean bitamp;
		String temp;
		if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.START")) {
		} else if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.SAVE_CACHE")) {
			temp=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
			if (temp==null || temp.length()==0)
				temp="com.zenvolor.kicau.burung.kenari.mania_cache.dat";
			saveCache(temp);
		} else if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.LOAD_CACHE")) {
			temp=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
			if (temp==null || temp.length()==0)
				temp="com.zenvolor.kicau.burung.kenari.mania_cache.dat";
			loadCache(temp);
		} else if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD")) {
			temp=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			// OVERWRITE decides whether an existing cached file is downloaded again; the result of
			// download is not used here.
			bitamp=intent.getBooleanExtra("com.zenvolor.kicau.burung.kenari.mania.extra.OVERWRITE", false);
			boolean autoplay=intent.getBooleanExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
			download(temp, bitamp, autoplay);
		} else if (action.equals("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE")) {
			temp=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			deleteItem(temp);
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it unless new
		// intents are pending.
		return START_NOT_STICKY;
	}
}
