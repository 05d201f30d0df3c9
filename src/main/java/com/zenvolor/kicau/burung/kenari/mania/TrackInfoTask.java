package com.zenvolor.kicau.burung.kenari.mania;

/**
 * A running Track info lookup, as a screen keeps it: MetadataLoadTask (an asset),
 * StreamTrackLoadTask (a remote file) or ShoutcastInfoTask (a live stream). The screen only
 * cancels it, when the please-wait dialog is cancelled or the screen goes away.
 */
interface TrackInfoTask {
    /** AsyncTask.cancel: a cancelled lookup calls its listener no more. */
    boolean cancel(boolean mayInterruptIfRunning);
}
