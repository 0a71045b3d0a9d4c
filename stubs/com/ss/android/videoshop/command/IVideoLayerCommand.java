// Stand-in for the player framework's layer command (com.ss.android.videoshop.command.IVideoLayerCommand).
package com.ss.android.videoshop.command;

public interface IVideoLayerCommand {
    int getCommand();
}
