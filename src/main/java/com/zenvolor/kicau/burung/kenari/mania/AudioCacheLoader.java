/*
 * Runs cache-file loads on IntentService's single worker thread, one request at a time, in the
 * order they arrive. Each request names a file in private storage. The result goes back as a
 * broadcast whose action ends in LOADED, CANCELLED or ERROR, and every answer echoes the FILENAME
 * extra so a receiver can tell which load answered. The file's bytes are parsed by
 * AudioCacheMap.read.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map in the FILENAME file of the app's private storage on a worker thread and answers
 * with LOADED (FILENAME and the AUDIO_CACHE map), CANCELLED or ERROR (FILENAME). A file not saved
 * yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
	/**
	 * Set when the service is stopped; a load still running then answers CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	/**
	 * Builds the answer's action by adding the suffix to a fixed prefix, and copies the requested
	 * file name back in.
	 */
	private Intent reply(String action, String fileName) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheLoader.broadcast."+action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", fileName);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent produces no broadcast at all.
		if (intent==null)
			return;
		String fileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
		if (fileName==null || fileName.length()==0) {
			// The name is echoed even when it is null or empty.
			sendBroadcast(reply("ERROR", fileName));
			return;
		}
		AudioCacheMap map;
		try {
			// openFileInput throws FileNotFoundException when the file does not exist yet, and
			// that case ends in the empty map below.
			DataInputStream in=new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try {
				map=AudioCacheMap.read(in);
			} finally {
				// The stream is closed even when read throws, and the exception still reaches the
				// catches below.
				in.close();
			}
		} catch (FileNotFoundException e) {
			map=new AudioCacheMap();
		} catch (IOException e) {
			sendBroadcast(reply("ERROR", fileName));
			return;
		} catch (IllegalArgumentException e) {
			// An unknown state name, or a file name with a path separator.
			sendBroadcast(reply("ERROR", fileName));
			return;
		}
		// The flag is checked only after the whole file has been read, so a stop during the read
		// still finishes it before answering CANCELLED.
		if (cancelled) {
			sendBroadcast(reply("CANCELLED", fileName));
			return;
		}
		Intent loaded=reply("LOADED", fileName);
		// The map goes as a Parcelable extra. writeToParcel serialises it in the same format as
		// the file.
		loaded.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUDIO_CACHE", map);
		sendBroadcast(loaded);
	}

	@Override
	public void onDestroy() {
		cancelled=true;
		super.onDestroy();
	}
}
