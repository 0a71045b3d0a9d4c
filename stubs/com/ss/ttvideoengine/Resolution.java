// Stand-in for the video engine's resolution (com.ss.ttvideoengine.Resolution); a type only.
package com.ss.ttvideoengine;

public class Resolution {
}
