/*
 * Byte-cast command with code 1015 that has no fields beyond the common ones.
 */
package com.bytedance.ott.bytecast.core.command

class StopCommand : BaseCommand(1015)
