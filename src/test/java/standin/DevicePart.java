package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.ma.ninerewardsdk.R;
import com.ma.ninerewardsdk.RewardActivity;
import com.ma.ninerewardsdk.view.MaVideoView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * What the device does where Robolectric's parts stand still: the surface is created, the media
 * player knows the video's length and renders its first frame, the system DownloadManager fetches
 * the file and broadcasts its completion, a started activity is launched.
 */
public final class DevicePart {
    public static final int VIDEO_MS = 6000;

    private DevicePart() {
    }

    public static void settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches RewardActivity when `from` started it, with a created surface; null otherwise. */
    public static ActivityController<RewardActivity> followRewardActivity(Activity from) {
        return followRewardActivity(from, false);
    }

    /** As above; with surfaceLate the surface is created only after the activity has resumed. */
    public static ActivityController<RewardActivity> followRewardActivity(Activity from, boolean surfaceLate) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !RewardActivity.class.getName().equals(intent.getComponent().getClassName())));
        if (intent == null) {
            return null;
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100));
        ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class, intent).create();
        SurfaceView surface = controller.get().findViewById(R.id.videoView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        if (surfaceLate) {
            controller.start().postCreate(null).resume().postResume().visible().topActivityResumed(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        if (!surfaceLate) {
            controller.start().postCreate(null).resume().postResume().visible().topActivityResumed(true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /** The first frame is on screen: the player reports rendering has started. */
    public static void renderFirstFrame(RewardActivity activity) throws ReflectiveOperationException {
        shadowOf(player(activity)).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    /** RewardActivity's media player. */
    public static MediaPlayer player(RewardActivity activity) throws ReflectiveOperationException {
        Field field = RewardActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /** Plays the video to its end on the looper's clock. */
    public static void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 100));
    }

    /** The resident window's video, once shown. */
    public static MaVideoView residentVideo() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            View video = view.findViewById(R.id.maVideoView);
            if (video instanceof MaVideoView) {
                return (MaVideoView) video;
            }
        }
        return null;
    }

    /** The resident video's player has prepared its file. */
    public static void prepareResidentVideo() {
        MaVideoView video = residentVideo();
        if (video != null && shadowOf(video).getOnPreparedListener() != null) {
            shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        }
    }

    /** Fetches every queued download to its destination and broadcasts its completion. */
    public static void completeDownloads(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(shadowOf(request).getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
