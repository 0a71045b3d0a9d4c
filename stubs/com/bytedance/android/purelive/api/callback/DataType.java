// Stand-in for the live SDK's data kinds (com.bytedance.android.purelive.api.callback.DataType), with the message each
// carries: LIVING_VIEW a SurfaceView, FALL_BACK_SIZE and VIDEO_SIZE a kotlin.Pair of width and height, SEI a JSON string,
// PLAYER_STATUS a PureLivePlayerStatus, ROOM_STATUS a RoomStatus, USER_COUNT a Long.
package com.bytedance.android.purelive.api.callback;

public enum DataType {
    LIVING_VIEW,
    FALL_BACK_SIZE,
    VIDEO_SIZE,
    SEI,
    PLAYER_STATUS,
    ROOM_STATUS,
    USER_COUNT
}
