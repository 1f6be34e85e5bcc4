/*
 * Stores one static name shared by the whole process and written directly by callers.
 * refreshReserveName resets it to null only when it is empty or all whitespace, so "  " becomes
 * null.
 */
package com.obletec.bplusc.reader.ui.block;

/**
 * The boutique sale block of a store page, as the chapter list's order reply reads it: the name of
 * the package the user last asked to reserve, for the reply's toast.
 */
public class BoutiqueSalesBlock
{
    /** Name of the package last asked to reserve; null when none. */
    public static String reserveName;

    /** A blank name counts as none, so the toast falls back to the other block's or none. */
    public static void refreshReserveName()
    {
        if (reserveName != null && reserveName.trim().length() == 0)
        {
            reserveName = null;
        }
    }
}
