// Stand-in for the old host's corner styles (which corners are rounded).
package com.alvabex.tv.plugin.ui;

public enum CornerStyle {
    ALL
}
