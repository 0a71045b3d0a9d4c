// Stand-in for the player framework's play settings executor (com.ss.android.videoshop.api.PlaySettingsExecutor); a type
// only.
package com.ss.android.videoshop.api;

public interface PlaySettingsExecutor {
}
