/*
 * Stand-in for the Foxit EMB PDF SDK (a native library, not served): a page of a document
 * (com.foxit.a.a), drawn through the document's renderer.
 */
package com.foxit.a;

import android.graphics.Bitmap;

public class b {

    private final a document;

    private final int index;

    b(a document, int index) {
        this.document = document;
        this.index = index;
    }

    /** Width in points. */
    public float getWidth() {
        return document.pageSize(index)[0];
    }

    /** Height in points. */
    public float getHeight() {
        return document.pageSize(index)[1];
    }

    /** Draws the page scaled over the whole bitmap. */
    public void render(Bitmap bitmap) {
        document.render(index, bitmap);
    }
}
