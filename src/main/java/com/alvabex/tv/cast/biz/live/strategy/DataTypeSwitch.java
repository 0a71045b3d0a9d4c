/*
 * Maps each DataType ordinal to a switch case number; only PLAYER_STATUS is set, to case 1, and
 * every other entry stays 0.
 */
package com.alvabex.tv.cast.biz.live.strategy;

import com.bytedance.android.purelive.api.callback.DataType;

// DataType 到 switch 分支序号的映射
public final class DataTypeSwitch {
    public static final int[] $SwitchMap$com$bytedance$android$purelive$api$callback$DataType = new int[DataType.values().length];

    static {
        $SwitchMap$com$bytedance$android$purelive$api$callback$DataType[DataType.PLAYER_STATUS.ordinal()] = 1;
    }
}
