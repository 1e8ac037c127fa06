/* Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by any registry): no decoding. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * Keeps the data source, state and position. prepareAsync reports on the main looper:
 * prepared (fake one-hour duration) and 100% buffered, or an IO error when the source has no
 * scheme. Seeking to the end while playing completes playback.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final long FAKE_DURATION_MS = 3600000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri dataSource;
    private boolean preparing, prepared, playing, released;
    private long position;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBuffering;

    /** The real one loads the native libraries; the stand-in has none. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** Native profiling hook: nothing to profile in the stand-in. */
    public static void native_profileBegin(String libName) {
    }

    /**
     * In this stub the holder is ignored and nothing is drawn, unlike ijkplayer, which renders
     * video onto the holder's surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Nothing is rendered.
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        // Context and headers are ignored in this stub, whereas ijkplayer sends the headers with
        // its request for the stream.
        dataSource = uri;
    }

    public Uri getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null || released) throw new IllegalStateException("no data source");
        preparing = true;
        handler.post(() -> {
            if (!preparing) return;
            preparing = false;
            if (TextUtils.isEmpty(dataSource.getScheme())) {
                if ((onError == null || !onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO)) && onCompletion != null)
                    onCompletion.onCompletion(this);
                return;
            }
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
        });
    }

    @Override
    public void start() {
        if (prepared) playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        preparing = prepared = playing = false;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        position = Math.max(0, Math.min(msec, FAKE_DURATION_MS));
        if (position == FAKE_DURATION_MS && playing) {
            playing = false;
            handler.post(() -> {
                if (onCompletion != null) onCompletion.onCompletion(this);
            });
        }
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        // Once prepared, this stub always reports one hour, unlike ijkplayer, which reports the
        // loaded media's own length.
        return prepared ? FAKE_DURATION_MS : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        stop();
        released = true;
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onBuffering = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }
}
