// Stand-in for the player framework's layer command (com.ss.android.videoshop.command.BaseLayerCommand): 207 plays,
// 208 pauses.
package com.ss.android.videoshop.command;

public class BaseLayerCommand implements IVideoLayerCommand {
    public static final int PLAY = 207;
    public static final int PAUSE = 208;
    private final int command;

    public BaseLayerCommand(int command) {
        this.command = command;
    }

    @Override
    public int getCommand() {
        return command;
    }
}
