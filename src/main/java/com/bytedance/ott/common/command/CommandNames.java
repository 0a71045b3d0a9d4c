/*
 * Turns numeric player command codes into readable names, mapping 1000 through 1009 to names such
 * as play, seek and changeVideoSpeed in a single chain of comparisons. It never returns null.
 */
package com.bytedance.ott.common.command;

public final class CommandNames {

    public static final String commandName(int command) {
        String str;
        if (command == 1000) {
            str = "play";
        } else if (command == 1001) {
            str = "resumePlay";
        } else if (command == 1002) {
            str = "pause";
        } else if (command == 1003) {
            str = "stopPlay";
        } else if (command == 1004) {
            str = "changeResolutions";
        } else if (command == 1005) {
            str = "seek";
        } else if (command == 1006) {
            str = "addVolume";
        } else if (command == 1007) {
            str = "subVolume";
        } else if (command == 1008) {
            str = "changeVolume";
        } else if (command != 1009) {
            str = String.valueOf(command);
        } else {
            str = "changeVideoSpeed";
        }
        return str;
    }
}
