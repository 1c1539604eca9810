/*
 * Gives the banner library a new VideoView for each video item, sets its source and starts it in
 * onPrepared, and stops playback when the banner destroys the view.
 */
package com.xs.online.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.lake.banner.loader.ViewLoaderInterface;

/**
 * Video loader of the game screen's banner: a VideoView that plays the item's uri.
 */
public class MyVideoViewLoader implements ViewLoaderInterface<VideoView> {

    @Override
    public VideoView createView(Context context, int gravity) {
        return new VideoView(context);
    }

    @Override
    public void onPrepared(Context context, Object path, VideoView videoView, String cachePath) {
        // String.valueOf turns any path object into text, so a null path becomes "null".
        videoView.setVideoURI(Uri.parse(String.valueOf(path)));
        videoView.start();
    }

    @Override
    public void onDestroy(VideoView videoView) {
        videoView.stopPlayback();
    }
}
