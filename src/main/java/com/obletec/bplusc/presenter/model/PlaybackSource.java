/*
 * Pairs one play address with its bit rate, both public fields left null until set.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One address an audio chapter can be played from, at one bit rate (kbit/s as text).
 */
public class PlaybackSource implements Serializable {

    private static final long serialVersionUID = 1L;

    public String rate;

    public String url;
}
