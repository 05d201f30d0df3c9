/*
 * onHandleIntent runs on IntentService's worker thread, one intent at a time. It reads the extras
 * and has store copy the audio and register it in MediaStore, then makes the returned address the
 * default. store picks the shared folder from the type and follows one of two paths. From Q on,
 * MediaStore creates the file and copy writes through the stream it returns. Before Q, copy writes
 * the file directly and the MediaStore entry is replaced. Any failure ends in the single ERROR
 * broadcast.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the ringtone, notification sound or alarm sound. A screen's context menu starts
 * it with the track (AUDIO_ITEM), its playlist's folder (AUDIO_FOLDER) and the RingtoneManager
 * type (RINGTONE_TYPE). The track's audio, an asset under the folder or the file the audio cache
 * downloaded, is copied to the shared Ringtones, Notifications or Alarms folder, added to
 * MediaStore as that kind of sound and made the default for the type. The screens'
 * SetRingtoneReceivers get RINGTONE_SET, or ERROR when the audio cannot be read or stored or the
 * app may not change the system settings.
 */
public class SetRingtoneService extends IntentService {
	static final String AUDIO_ITEM="com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM";
	static final String AUDIO_FOLDER="com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER";
	static final String RINGTONE_TYPE="com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE";
	static final String RINGTONE_SET="com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET";
	static final String ERROR="com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent==null)
			return;
		AudioItem item=intent.getParcelableExtra(AUDIO_ITEM);
		String folder=intent.getStringExtra(AUDIO_FOLDER);
		// A missing type means ringtone.
		int type=intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Stays false after an IOException or SecurityException, so each intent ends in one
		// broadcast, either RINGTONE_SET or ERROR.
		boolean set=false;
		if (item!=null) {
			try {
				Uri uri=store(item, folder, type);
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				set=true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				// Without the WRITE_SETTINGS grant the default cannot be changed.
				e.printStackTrace();
			}
		}
		Intent result=new Intent(set ? RINGTONE_SET : ERROR);
		// Every category on an intent must appear in a receiver's filter, so the receivers'
		// filters must list DEFAULT to get this broadcast.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	/**
	 * Copies the track's audio into the shared folder of the type and returns its MediaStore
	 * address. Throws IOException when the audio cannot be read (an asset missing under the
	 * folder, a remote track not in the cache) or MediaStore takes no new entry.
	 */
	private Uri store(AudioItem item, String folder, int type) throws IOException {
		String path;
		InputStream in;
		if (item.isAsset()) {
			// Assets are addressed under the playlist's folder: folder "kenari" with source
			// "a.mp3" opens "kenari/a.mp3", while a null or empty folder opens the source alone.
			path=folder!=null && folder.length()>0 ? folder+"/"+item.getSource() : item.getSource();
			in=getAssets().open(path);
		} else {
			// A remote track can be set once the audio cache has downloaded it.
			path=new AudioCacheMap().createFilePath(item.getSource());
			// Opening the cache path throws FileNotFoundException when the track has not been
			// downloaded.
			in=new FileInputStream(path);
		}
		try {
			// The shared file keeps the audio's own file name, so setting the same track again
			// writes to the same name.
			String name=new File(path).getName();
			// Alarm and notification have their own folders; every other type, ringtone included,
			// goes to Ringtones.
			String directory=type==RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type==RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			ContentValues values=new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The type is guessed from the extension; when none is known, the column is left out.
			String mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
			if (mimeType!=null)
				values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			// Only the flag of the chosen type is true, so the sound is listed under that one
			// kind.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type==RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type==RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type==RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			ContentResolver resolver=getContentResolver();
			Uri uri;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
				// Scoped storage: MediaStore makes the file in the shared folder and hands it
				// over for writing.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri=resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (uri==null)
					throw new IOException("MediaStore took no entry for "+name);
				// openOutputStream may give null, which copy turns into an IOException.
				copy(in, resolver.openOutputStream(uri));
			} else {
				File dir=Environment.getExternalStoragePublicDirectory(directory);
				// When the folder already exists, mkdirs does nothing; when it cannot be made, the
				// FileOutputStream below throws.
				dir.mkdirs();
				File file=new File(dir, name);
				// Overwrites a file of the same name from an earlier set.
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				Uri table=MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				// A track set before keeps one entry: the old one goes.
				resolver.delete(table, MediaStore.MediaColumns.DATA+"=?", new String[] { file.getAbsolutePath() });
				// Inserted after the delete, so the new entry is the only one for this path.
				uri=resolver.insert(table, values);
				if (uri==null)
					throw new IOException("MediaStore took no entry for "+file);
			}
			return uri;
		} finally {
			// The source stream is closed on every path; copy closes only the output.
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// A null output fails here, before the loop, like any other write error.
		if (out==null)
			throw new IOException("No output");
		try {
			byte[] buffer=new byte[8192];
			int count;
			while ((count=in.read(buffer))!=-1)
				out.write(buffer, 0, count);
		} finally {
			out.close();
		}
	}
}
