// Stand-in for the live SDK's room service (com.bytedance.android.purelive.api.PureLiveService). It decodes and fetches
// nothing: it keeps each started room's state (playing, paused, muted, quality, message fetch, pre-pulled) and calls
// the room's callback on the main looper as the live player would. start → LIVING_VIEW (a SurfaceView in the
// activity), PLAYER_STATUS PREPARED, VIDEO_SIZE (from the quality's "WxH"), PLAYER_STATUS RESUME (the first frame);
// stream data that is not JSON with a "data" object → PLAYER_STATUS ERROR instead (ERROR.extra says why). pause →
// paused, no callback; resumePlay of a paused room → RESUME; switchQuality → VIDEO_SIZE of the new quality; stop ends
// the room's callbacks. What the live server would send (room finish, anchor leaving or back, user count, SEI) a test
// or the example host reports through notifyData; how long a stream takes to prepare after LIVING_VIEW, setPrepareDelay.
package com.bytedance.android.purelive.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.bytedance.android.live.livepullstream.api.LivePlayerClientPool;
import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData;
import com.bytedance.android.livesdkapi.depend.model.live.StreamUrl;
import com.bytedance.android.purelive.api.callback.DataType;
import com.bytedance.android.purelive.api.callback.PureLiveDataCallback;
import com.bytedance.android.purelive.api.model.PureLivePlayerStatus;
import com.bytedance.android.purelive.api.model.PureLiveStartConfig;
import com.bytedance.android.purelive.api.model.PureRoom;
import com.bytedance.android.purelive.api.model.RoomStatus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PureLiveService {

    /** One started room as the live player holds it. */
    public static class Room {
        private final PureRoom room;
        private final PureLiveDataCallback callback;
        private boolean playing;
        private boolean paused;
        private boolean muted = true;
        private boolean fetchingMessage;
        private boolean prePulled;
        private LiveCoreSDKData.Quality quality;

        Room(PureRoom room, PureLiveDataCallback callback) {
            this.room = room;
            this.callback = callback;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isMuted() {
            return muted;
        }

        public boolean isFetchingMessage() {
            return fetchingMessage;
        }

        /** True when the room's stream had been pre-pulled (PrePullStreamController) before start. */
        public boolean isPrePulled() {
            return prePulled;
        }

        public LiveCoreSDKData.Quality getQuality() {
            return quality;
        }

        /** The pull data the room was started with. */
        public String getStreamData() {
            LiveCoreSDKData data = room.getStreamUrl() == null ? null : room.getStreamUrl().liveCoreSDKData;
            return data == null || data.pullData == null ? null : data.pullData.streamData;
        }
    }

    private final Map<Long, Room> rooms = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long prepareDelay;

    /** Stand-in only: the ms a started room's stream takes to prepare (PREPARED, size, first frame); 0 at once. */
    public void setPrepareDelay(long millis) {
        prepareDelay = millis;
    }

    public void start(PureRoom room, PureLiveStartConfig config, Activity activity, PureLiveDataCallback callback) {
        final Room r = new Room(room, callback);
        if (config != null && config.getPlayConfig() != null) {
            r.quality = config.getPlayConfig().getQuality();
            r.fetchingMessage = config.getPlayConfig().isFetchMessage();
        }
        r.prePulled = LivePlayerClientPool.take(room.getId()) != null;
        synchronized (rooms) {
            rooms.put(room.getId(), r);
        }
        handler.post(() -> {
            String problem = checkStreamData(room.getStreamUrl());
            if (problem != null) {
                PureLivePlayerStatus.ERROR.extra = problem;
                deliver(r, DataType.PLAYER_STATUS, PureLivePlayerStatus.ERROR);
                return;
            }
            deliver(r, DataType.LIVING_VIEW, new SurfaceView(activity));
            handler.postDelayed(() -> {
                deliver(r, DataType.PLAYER_STATUS, PureLivePlayerStatus.PREPARED);
                deliverSize(r);
                if (isCurrent(r) && !r.paused) {
                    r.playing = true;
                    deliver(r, DataType.PLAYER_STATUS, PureLivePlayerStatus.RESUME);
                }
            }, prepareDelay);
        });
    }

    public void stop(PureRoom room) {
        synchronized (rooms) {
            Room r = rooms.remove(room.getId());
            if (r != null) {
                r.playing = false;
            }
        }
    }

    public void pause(PureRoom room) {
        Room r = get(room);
        if (r != null) {
            r.paused = true;
            r.playing = false;
        }
    }

    public void resumePlay(PureRoom room) {
        final Room r = get(room);
        if (r != null && r.paused) {
            r.paused = false;
            handler.post(() -> {
                if (isCurrent(r) && !r.paused) {
                    r.playing = true;
                    deliver(r, DataType.PLAYER_STATUS, PureLivePlayerStatus.RESUME);
                }
            });
        }
    }

    public void unMute(PureRoom room) {
        Room r = get(room);
        if (r != null) {
            r.muted = false;
        }
    }

    public void stopFetchMessage(PureRoom room) {
        Room r = get(room);
        if (r != null) {
            r.fetchingMessage = false;
        }
    }

    public void switchQuality(PureRoom room, LiveCoreSDKData.Quality quality) {
        final Room r = get(room);
        if (r != null) {
            r.quality = quality;
            handler.post(() -> deliverSize(r));
        }
    }

    /** The started room of that id, or null. */
    public Room getRoom(long roomId) {
        synchronized (rooms) {
            return rooms.get(roomId);
        }
    }

    /**
     * Stand-in only: reports what the live server would (RoomStatus, USER_COUNT, SEI, an ERROR status) to the room's
     * callback on the main looper. ROOM_FINISH and ERROR also stop the room's playing.
     */
    public void notifyData(PureRoom room, DataType type, Object msg) {
        final Room r = get(room);
        if (r == null) {
            return;
        }
        handler.post(() -> {
            if (msg == RoomStatus.ROOM_FINISH || msg == PureLivePlayerStatus.ERROR) {
                r.playing = false;
            }
            deliver(r, type, msg);
        });
    }

    private Room get(PureRoom room) {
        return room == null ? null : getRoom(room.getId());
    }

    private boolean isCurrent(Room r) {
        synchronized (rooms) {
            return rooms.get(r.room.getId()) == r;
        }
    }

    private void deliver(Room r, DataType type, Object msg) {
        if (isCurrent(r) && r.callback != null) {
            r.callback.onData(type, msg);
        }
    }

    private void deliverSize(Room r) {
        String resolution = r.quality == null ? null : r.quality.resolution;
        int x = resolution == null ? -1 : resolution.indexOf('x');
        if (x <= 0) {
            return;
        }
        try {
            int width = Integer.parseInt(resolution.substring(0, x).trim());
            int height = Integer.parseInt(resolution.substring(x + 1).trim());
            deliver(r, DataType.VIDEO_SIZE, new kotlin.Pair<>(width, height));
        } catch (NumberFormatException ignored) {
            // Not a size: the player would report the decoded size, which is unknown here.
        }
    }

    /** Null when the pull data is JSON with a non-empty "data" object, else what is wrong with it. */
    private static String checkStreamData(StreamUrl streamUrl) {
        LiveCoreSDKData data = streamUrl == null ? null : streamUrl.liveCoreSDKData;
        String streamData = data == null || data.pullData == null ? null : data.pullData.streamData;
        if (TextUtils.isEmpty(streamData)) {
            return "no stream data";
        }
        try {
            JSONObject qualities = new JSONObject(streamData).optJSONObject("data");
            return qualities != null && qualities.length() > 0 ? null : "stream data has no data";
        } catch (Exception e) {
            return "stream data is not JSON: " + e.getMessage();
        }
    }
}
