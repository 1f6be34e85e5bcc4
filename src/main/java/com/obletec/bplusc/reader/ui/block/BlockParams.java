package com.obletec.bplusc.reader.ui.block;

/**
 * What a block reply is parsed for: the block's type.
 */
public class BlockParams {

    /** Block type as the server numbers it ("1" list, "2" rank, ...). */
    public String blockType;
}
