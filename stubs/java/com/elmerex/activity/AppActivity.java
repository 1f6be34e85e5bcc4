package com.elmerex.activity;

import com.elmerex.video.VenusActivity;

/**
 * Stand-in for the engine front end's start activity (the Venus engine library is not in the
 * tree): the engine screen itself, started by VenusApplication's message 5 and the trampolines.
 */
public class AppActivity extends VenusActivity {
}
