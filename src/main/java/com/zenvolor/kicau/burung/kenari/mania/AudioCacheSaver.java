/*
 * Runs cache-file saves one at a time on IntentService's worker thread. Each request carries a map
 * and a file name. The map is written to a temporary file in private storage, and the temporary
 * file is renamed over the target only when the write is complete and no stop came. Every outcome
 * is broadcast with the file name echoed back.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's private storage on a worker
 * thread and answers with SAVED, CANCELLED or ERROR, each with the FILENAME extra. The map is
 * written under a ".tmp" name first and renamed when whole, so a stopped or failed save leaves
 * the previous file as it was.
 */
public class AudioCacheSaver extends IntentService {
	/**
	 * Set when the service is stopped; a save still running then answers CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	private void broadcast(String action, String fileName) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.AudioCacheSaver.broadcast."+action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent==null)
			return;
		String fileName=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FILENAME");
		// The extra is rebuilt through AudioCacheMap.CREATOR, so this is a new map, separate from
		// the service's live one.
		AudioCacheMap map=intent.getParcelableExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUDIO_CACHE");
		// A missing name or map is answered with ERROR and never touches storage.
		if (fileName==null || fileName.length()==0 || map==null) {
			broadcast("ERROR", fileName);
			return;
		}
		// This File is made before the try so that both the cancel path and the IOException catch
		// can delete it.
		File temp=getFileStreamPath(fileName+".tmp");
		try {
			// MODE_PRIVATE truncates any temporary file left behind by an earlier save.
			DataOutputStream out=new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName+".tmp", MODE_PRIVATE)));
			try {
				map.write(out);
			} finally {
				out.close();
			}
			// The flag is checked only after the write has finished, so a stop during writing
			// still writes everything, then discards it.
			if (cancelled) {
				temp.delete();
				broadcast("CANCELLED", fileName);
				return;
			}
			// renameTo reports failure by returning false. Throwing here sends that case through
			// the catch, which deletes the temporary file and answers ERROR.
			if (!temp.renameTo(getFileStreamPath(fileName)))
				throw new IOException("Cannot rename "+temp);
			broadcast("SAVED", fileName);
		} catch (IOException e) {
			// Deleting a temporary file that was never created just returns false.
			temp.delete();
			broadcast("ERROR", fileName);
		} catch (IllegalArgumentException e) {
			// A file name with a path separator.
			broadcast("ERROR", fileName);
		}
	}

	@Override
	public void onDestroy() {
		cancelled=true;
		super.onDestroy();
	}
}
