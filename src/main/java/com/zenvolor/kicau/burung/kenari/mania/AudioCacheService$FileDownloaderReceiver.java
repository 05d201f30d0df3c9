/*
 * Mirrors the file downloader's progress broadcasts into the owning service's cache, keyed by the
 * FROM_URI extra, and re-broadcasts them under the service's own actions. A URI that is null,
 * empty or not an entry of the cache is ignored, so only downloads the service queued change
 * state. An intent carries one action, so at most one branch runs.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service=service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		String URI;
		String path;
		if ("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			URI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			if (URI!=null && URI.length()>0 && service.cache.hasItem(URI)) {
				path=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH");
				service.cache.setStatus(URI,CacheState.DOWNLOADING);
				service.broadcastDownloading(URI, path);
			}
		}
		if ("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			URI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			if (URI!=null && URI.length()>0 && service.cache.hasItem(URI)) {
				path=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH");
				// Marks the file complete as well as DOWNLOADED, and passes on the request's
				// autoplay flag, which defaults to false when absent.
				service.cache.setComplete(URI, true);
				service.cache.setStatus(URI, CacheState.DOWNLOADED);
				boolean autoplay=intent.getBooleanExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
				service.broadcastDownloaded(URI, path, autoplay);
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.CANCELLED".equals(action)) {
			URI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			// A cancel only resets the status; no service broadcast follows.
			if (URI!=null && URI.length()>0 && service.cache.hasItem(URI))
				service.cache.setStatus(URI,CacheState.CANCELLED);
		} else if ("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast.ERROR".equals(action)) {
			URI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			if (URI!=null && URI.length()>0 && service.cache.hasItem(URI)) {
				service.cache.setStatus(URI,CacheState.ERROR);
				String err=
						intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE goes out through broadcastFileError; otherwise the
				// generic error with an empty FILE extra is sent.
				if (err!=null && err.length()>0)
					service.broadcastFileError(err);
				else
					service.broadcastError();
			}
		}
	}
}
