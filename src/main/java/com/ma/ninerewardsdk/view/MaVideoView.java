package com.ma.ninerewardsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.ma.ninerewardsdk.listener.RewardListener;

/**
 * The resident window's video: plays a file or URL from a given position, optionally looping,
 * and reports prepare, start, completion and error to its RewardListener.
 */
public class MaVideoView extends VideoView {
    private RewardListener listener;
    private boolean looping;
    private int position;

    public MaVideoView(Context context) {
        super(context);
    }

    public MaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void play(String path, int msec) {
        setOnPreparedListener(mp -> {
            if (listener != null) {
                listener.OnPrepareListener();
            }
            mp.setLooping(looping);
            seekTo(msec);
            start();
            if (listener != null) {
                listener.OnStartListener();
            }
        });
        setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.OnCompletionListener();
            }
        });
        setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.OnErrorListener();
            }
            return true;
        });
        setVideoPath(path);
    }

    /** Where playback stood at the last pause. */
    public int getPosition() {
        return position;
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        super.pause();
    }

    /** Back from the background: the video is opened again where it was paused. */
    public void onRestart() {
        resume();
    }

    public void releasePlayer() {
        position = 0;
        stopPlayback();
    }
}
