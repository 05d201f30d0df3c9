package com.zenvolor.kicau.burung.kenari.mania;

import android.view.View;

/** Toggles the current-time label's visibility so that it blinks. */
final class BlinkTask implements Runnable {

    final Audio128251 audio;

    BlinkTask(Audio128251 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // With no label nothing changes, including the phase.
        if (audio.currentTimeView != null)
        {
            // showTimeOnBlink holds the blink phase: true shows the label, false hides it, and it
            // flips on every run.
            if (audio.showTimeOnBlink)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.showTimeOnBlink = !audio.showTimeOnBlink;
        }
    }
}
