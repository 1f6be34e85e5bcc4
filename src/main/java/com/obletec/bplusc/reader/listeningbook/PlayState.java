/*
 * Stages of a streamed chapter's MediaPlayer, as OnlinePlayer tracks them.
 */
package com.obletec.bplusc.reader.listeningbook;

public enum PlayState {
	IDLE, PREPARING, PLAYING, PAUSE, STOPPED, COMPLETED
}
