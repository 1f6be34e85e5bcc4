/*
 * Two values naming the way the last page turn went.
 */
package com.obletec.bplusc.reader.pdf.gallery;

/**
 * The way the reader last turned the page.
 */
public enum TurnDirection {
	Next, Previous
}
