/*
 * Reads the result code from a reply through ResponseValues.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseTree;

/**
 * Reads the resultCode element a reply carries in its body; "-1" when the reply has none.
 */
public class ResultCodeParser
{
    public String getResultCode(ResponseTree response)
    {
        String code = ResponseValues.value(ResponseValues.body(response), "resultCode");
        // A missing element becomes "-1", so callers always get a non-null code to compare.
        return code == null ? "-1" : code;
    }
}
