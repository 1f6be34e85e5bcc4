/*
 * The contract for anything that must reload its colours and drawables when the skin changes.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * A view or screen that redraws its colours and pictures when the skin changes.
 */
public interface SkinUpdatable {

    void updateUIResource();
}
