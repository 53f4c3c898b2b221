// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.IjkVideoView (the native player is not
// available here). It decodes nothing: it keeps the path, the player state, a fixed duration and the
// position, runs the position on the main Handler's clock while playing, and calls the listeners the
// activity sets (prepared, rendering start info, completion at the end, error for a path it can't play).
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    /** every video of the stand-in lasts this long */
    public static final int DURATION_MS = 30000;

    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
    };

    private String path;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int duration = -1;
    /** position at playStartedAt (while playing) or the current one (otherwise) */
    private int position;
    private long playStartedAt;
    private boolean renderingStarted;
    private int render = RENDER_SURFACE_VIEW;
    private View bufferingIndicator;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            currentState = STATE_PREPARED;
            duration = DURATION_MS;
            position = Math.min(position, duration);
            showBuffering(false);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final Runnable errorTask = new Runnable() {
        @Override
        public void run() {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            showBuffering(false);
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        this.path = path;
        position = 0;
        duration = -1;
        renderingStarted = false;
        currentState = STATE_PREPARING;
        showBuffering(true);
        // Only a null or empty path ends in the error callback here. Any other path is prepared
        // one main-looper turn later, even a path that names no file. The real view would have its
        // player open the media and report an error when that fails.
        if (TextUtils.isEmpty(path)) {
            handler.post(errorTask);
        } else {
            handler.post(prepareTask);
        }
    }

    public void start() {
        if (isInPlaybackState() && currentState != STATE_PLAYING) {
            if (currentState == STATE_PLAYBACK_COMPLETED) {
                position = 0;
            }
            currentState = STATE_PLAYING;
            playStartedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completionTask);
            handler.postDelayed(completionTask, duration - position);
            if (!renderingStarted) {
                renderingStarted = true;
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mediaPlayer, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (currentState == STATE_PLAYING) {
            position = getCurrentPosition();
            handler.removeCallbacks(completionTask);
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            position = Math.max(0, Math.min(msec, duration));
            if (currentState == STATE_PLAYING) {
                playStartedAt = SystemClock.uptimeMillis();
                handler.removeCallbacks(completionTask);
                handler.postDelayed(completionTask, duration - position);
            } else if (currentState == STATE_PLAYBACK_COMPLETED) {
                currentState = STATE_PAUSED;
            }
        } else {
            // kept until prepared, as the real view's seek-when-prepared
            position = Math.max(0, msec);
        }
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        if (!isInPlaybackState()) {
            return 0;
        }
        if (currentState == STATE_PLAYING) {
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playStartedAt);
        }
        return position;
    }

    public int getDuration() {
        return isInPlaybackState() ? duration : -1;
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        handler.removeCallbacksAndMessages(null);
        showBuffering(false);
        currentState = STATE_IDLE;
        position = 0;
        duration = -1;
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    /**
     * Only the chosen render type is stored here. No surface or texture view is created or added,
     * unlike the real view, which swaps in the matching render view.
     */
    public void setRender(int render) {
        this.render = render;
    }

    /** switches between the surface and the texture render */
    public void toggleRender() {
        render = render == RENDER_SURFACE_VIEW ? RENDER_TEXTURE_VIEW : RENDER_SURFACE_VIEW;
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    private boolean isInPlaybackState() {
        return currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
