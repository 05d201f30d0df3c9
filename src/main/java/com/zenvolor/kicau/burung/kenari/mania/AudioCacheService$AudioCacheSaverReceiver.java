/*
 * Handles the saver service's replies for the save that the owning AudioCacheService is waiting
 * on, matched against pendingSaveFile through the FILENAME extra; replies for other names are
 * ignored. Saved, cancelled and error replies all end the save the same way, then start the load
 * that requestLoad parked in nextFileName. Switching cache files therefore always waits until the
 * old one has been written or has failed.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
				final AudioCacheService service;

			  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
					this.service=service;
				}

			  @Override
			  public void onReceive(Context context, Intent intent) {
					String action=intent.getAction();
					String FileName;
					if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.SAVED".equals(action)) { // siapa tahu dapet cap dari AudioSaver
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						if (FileName!=null && FileName.equals(service.pendingSaveFile)) {
							service.broadcastSaved(FileName);
							service.saving=false;
							service.pendingSaveFile="";
							// Example: with cachedFileName "a.dat", requestLoad("b.dat") parks
							// "b.dat" and saves "a.dat"; this SAVED reply for "a.dat" then calls
							// loadCache("b.dat").
							if (service.nextFileName!=null && service.nextFileName.length()>0) {
								service.loadCache(service.nextFileName);
								// Cleared even when loadCache rejected the name, so a parked file
								// is tried only once.
								service.nextFileName="";
							}
						}
					} else if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.CANCELLED".equals(action)) { // siapa tahu dapet sinyal batal dari saver
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						if (FileName!=null && FileName.equals(service.pendingSaveFile)) {
							service.broadcastCancelled(FileName);
							service.saving=false;
							service.pendingSaveFile="";
							// Same hand-off as after a save: a cancelled save still lets the
							// parked load go ahead.
							if (service.nextFileName!=null && service.nextFileName.length()>0) {
								service.loadCache(service.nextFileName);
								service.nextFileName="";
							}
						}
					} else if ("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast.ERROR".equals(action)) { // siapa tahu dapet sinyal error dari saver
						FileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
						if (FileName!=null && FileName.equals(service.pendingSaveFile)) {
							service.broadcastError();
							service.saving=false;
							service.pendingSaveFile="";
							if (service.nextFileName!=null && service.nextFileName.length()>0) {
								service.loadCache(service.nextFileName);
								service.nextFileName="";
							}
						}
					}
			  }
			}
