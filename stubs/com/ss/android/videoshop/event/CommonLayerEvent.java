// Stand-in for the player framework's layer event (com.ss.android.videoshop.event.CommonLayerEvent). Types the media
// view sends (LayerHostMediaLayout): 100 play start, 104 engine play, 111 prepared, 105 play, 112 first frame (render
// start), 106 pause, 102 completed, 113 error (params: the engine Error), 200 progress, 115 before release
// (PreReleaseEvent), 101 released. Keys: 601 click, 602 long press, 603 key up. Other types are the app's own.
package com.ss.android.videoshop.event;

public class CommonLayerEvent implements IVideoLayerEvent {
    private final int type;
    private final Object params;

    public CommonLayerEvent(int type) {
        this(type, null);
    }

    public CommonLayerEvent(int type, Object params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Object getParams() {
        return params;
    }

    @Override
    public <T> T getParam(Class<T> clazz) {
        return clazz.isInstance(params) ? clazz.cast(params) : null;
    }
}
