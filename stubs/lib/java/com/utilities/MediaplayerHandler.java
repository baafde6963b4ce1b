// Replacement of the maker's library: plays one raw sound at a time (the new-booking ring) and
// gives the android.resource Uri of a raw sound for notifications.
package com.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaplayerHandler {

    private static MediaplayerHandler instance;

    private final Context context;
    private MediaPlayer player;

    private MediaplayerHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaplayerHandler getInstance(Context context) {
        if (instance == null) instance = new MediaplayerHandler(context);
        return instance;
    }

    /** Stops any sound playing, then plays rawResId, over and over when loop is set. */
    public void playSound(int rawResId, boolean loop) {
        stopPlayer();
        player = MediaPlayer.create(context, rawResId);
        if (player == null) return;
        player.setLooping(loop);
        player.start();
    }

    public void stopPlayer() {
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
    }

    public Uri getUriFromResource(int rawResId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId);
    }
}
