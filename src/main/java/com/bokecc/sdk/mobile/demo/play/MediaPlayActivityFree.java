package com.bokecc.sdk.mobile.demo.play;

/** Plays a free (trial) lesson, the same way as a bought one. */
public class MediaPlayActivityFree extends MediaPlayActivity {
}
