// Stand-in for the live SDK's room status (com.bytedance.android.purelive.api.model.RoomStatus).
package com.bytedance.android.purelive.api.model;

public enum RoomStatus {
    ROOM_FINISH,
    ROOM_ANCHOR_LEAVING,
    ROOM_ANCHOR_BACK,
    ROOM_ENTER_FAILED
}
