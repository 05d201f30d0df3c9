/*
 * Runs as an IntentService, so downloads are handled one after another on a single worker thread.
 * CANCEL intents are caught as they arrive in onStartCommand and put in the cancelled set.
 * onHandleIntent checks that set before starting, fetch checks it after each block, and the
 * finally block removes the URI when the download ends, whatever the outcome. Every outcome goes
 * out as a broadcast whose action ends in the outcome's name and which carries FROM_URI and
 * TO_PATH, so listeners match replies to requests by those extras.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one intent at a time on a worker thread, and reports through the
 * DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts. The file is written next to TO_PATH
 * under a ".part" name and renamed when it is whole, so a file at TO_PATH is always complete.
 */
public class FileDownloader extends IntentService {
	/**
	 * URIs whose CANCEL has arrived. Written on the main thread, read by the worker thread.
	 */
	private final Set<String> cancelled=Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Builds the reply that every broadcast shares: the action is the class's broadcast prefix
	 * plus the given word, so "ERROR" gives an action ending in ".broadcast.ERROR".
	 */
	private Intent reply(String action, String fromURI, String toPath) {
		Intent intent=new Intent();
		intent.setAction("com.zenvolor.kicau.burung.kenari.mania.FileDownloader.broadcast."+action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", fromURI);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH", toPath);
		return intent;
	}

	private void broadcastDownloaded(String fromURI, String toPath, boolean autoplay) {
		Intent intent=reply("DOWNLOADED", fromURI, toPath);
		// AUTOPLAY is echoed back from the request unchanged, so the receiver decides whether to
		// play.
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromURI, String toPath, String message) {
		Intent intent=reply("ERROR", fromURI, toPath);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	/**
	 * Copies the response body into part. Returns false when a CANCEL for fromURI came first; the
	 * check runs after every block read.
	 */
	private boolean fetch(String fromURI, String acceptHeader, ArrayList<String> unacceptable, File part) throws IOException {
		URLConnection connection=new URL(fromURI).openConnection();
		// Allows 15 s to connect and 30 s between reads. Either timeout throws an IOException,
		// which onHandleIntent reports as ERROR.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (acceptHeader!=null && acceptHeader.length()>0)
			connection.setRequestProperty("Accept", acceptHeader);
		try {
			if (connection instanceof HttpURLConnection) {
				// getResponseCode sends the request. Any status outside 200 to 299, such as 404,
				// throws "HTTP 404" followed by the server's message, and that text reaches the
				// ERROR broadcast.
				int code=((HttpURLConnection) connection).getResponseCode();
				if (code<200 || code>=300)
					throw new IOException("HTTP "+code+" "+((HttpURLConnection) connection).getResponseMessage());
			}
			// "text/html; charset=utf-8" is compared as "text/html".
			String type=connection.getContentType();
			if (type!=null && unacceptable!=null) {
				// Lowercasing both sides makes the check case-blind; for example, "Audio/MPEG;
				// charset=x" becomes "audio/mpeg" before it is compared.
				type=type.split(";")[0].trim().toLowerCase(Locale.US);
				for (String refused : unacceptable)
					if (type.equals(refused.toLowerCase(Locale.US)))
						throw new IOException("Unacceptable MIME type: "+type);
			}
			InputStream in=connection.getInputStream();
			OutputStream out=new FileOutputStream(part);
			try {
				byte[] buffer=new byte[8192];
				int count;
				while ((count=in.read(buffer))!=-1) {
					// Checked after each read and before the write, so after a cancel the part
					// file holds only blocks already written, and onHandleIntent deletes it.
					if (cancelled.contains(fromURI))
						return false;
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancel that arrives after the last block still counts, so the file is not renamed
			// into place.
			return !cancelled.contains(fromURI);
		} finally {
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();
		}
	}

	/**
	 * Any intent but CANCEL is a download. Without OVERWRITE a file already at TO_PATH is taken as
	 * the download and nothing is fetched.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent==null || "com.zenvolor.kicau.burung.kenari.mania.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		String fromURI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
		String toPath=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TO_PATH");
		boolean overwrite=intent.getBooleanExtra("com.zenvolor.kicau.burung.kenari.mania.extra.OVERWRITE", false);
		boolean autoplay=intent.getBooleanExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
		// Missing extras are reported as ERROR, and a null extra is echoed back as null.
		if (fromURI==null || fromURI.length()==0 || toPath==null || toPath.length()==0) {
			broadcastError(fromURI, toPath, "No URI or path to download");
			return;
		}
		File target=new File(toPath);
		// The part file sits beside the target, for example /x/a.mp3.part, so renameTo stays
		// within one directory.
		File part=new File(toPath+".part");
		try {
			// A CANCEL that came while this download was still queued.
			if (cancelled.contains(fromURI)) {
				sendBroadcast(reply("CANCELLED", fromURI, toPath));
				return;
			}
			// An existing target is reported as DOWNLOADED at once, with no DOWNLOADING broadcast
			// before it.
			if (!overwrite && target.exists()) {
				broadcastDownloaded(fromURI, toPath, autoplay);
				return;
			}
			sendBroadcast(reply("DOWNLOADING", fromURI, toPath));
			boolean done=fetch(fromURI,
					intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ACCEPT_HEADER"),
					intent.getStringArrayListExtra("com.zenvolor.kicau.burung.kenari.mania.extra.UNACCEPTABLE_MIME_TYPES"),
					part);
			if (!done) {
				part.delete();
				sendBroadcast(reply("CANCELLED", fromURI, toPath));
			} else {
				// The old target is removed first because renameTo can fail when the destination
				// exists. A failed rename becomes an IOException and is reported as ERROR.
				target.delete();
				if (!part.renameTo(target))
					throw new IOException("Cannot rename "+part+" to "+target);
				broadcastDownloaded(fromURI, toPath, autoplay);
			}
		} catch (IOException e) {
			// Every failure removes the partial file, so a failed download leaves no part file
			// behind.
			part.delete();
			broadcastError(fromURI, toPath, e.getMessage()!=null ? e.getMessage() : e.toString());
		} finally {
			// Runs on every exit, including early returns and errors, so the URI can be downloaded
			// again afterwards.
			cancelled.remove(fromURI);
		}
	}

	/**
	 * CANCEL is handled here, as it arrives, so that the running download sees it. It still goes
	 * to super and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null && "com.zenvolor.kicau.burung.kenari.mania.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String fromURI=intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI");
			if (fromURI!=null)
				cancelled.add(fromURI);
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
