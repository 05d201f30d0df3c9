/*
 * Handles the loader service's replies for the cache file that the owning AudioCacheService is
 * waiting on, read from the FILENAME extra. A reply with no name, or a name other than
 * pendingLoadFile, is ignored, so stale replies from an earlier request change nothing. Every
 * accepted reply clears loading and pendingLoadFile, which lets loadCache start that same file
 * again later.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
				final AudioCacheService service;

				public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
					this.service=service;
				}

				@Override
				public void onReceive(Context context, Intent intent) {
					String action=intent.getAction();
					String FileName;
					if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.LOADED".equals(action)) { // siapa tahu dapet cap dari AudioLoader
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						// On success the parcelled map replaces the service's cache wholesale and
						// its name becomes cachedFileName, so a later requestLoad saves back to
						// this file.
						if (FileName!=null && FileName.equals(service.pendingLoadFile)) {
							service.cachedFileName=FileName;
							service.cache=(AudioCacheMap) intent.getParcelableExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUDIO_CACHE");
							// Clears a queued request for this same file so it is not loaded a
							// second time.
							if (FileName.equals(service.nextFileName))
								service.nextFileName="";
							service.cache.setListener(new LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver.this));
							service.broadcastLoaded(FileName);
							service.loading=false;
							service.pendingLoadFile="";
						}
					} else if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.CANCELLED".equals(action)) { // siapa tahu dapet sinyal batal dari loader
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						if (FileName!=null && FileName.equals(service.pendingLoadFile)) {
							service.broadcastCancelled(FileName);
							service.loading=false;
							service.pendingLoadFile="";
						}
					} else if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast.ERROR".equals(action)) { // siapa tahu dapet sinyal error dari loader
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						if (FileName!=null && FileName.equals(service.pendingLoadFile)) {
							service.broadcastError();
							service.loading=false;
							service.pendingLoadFile="";
						}
					}
				}
			}
