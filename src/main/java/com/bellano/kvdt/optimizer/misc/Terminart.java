/*
 * Enumerates appointment types with one-digit codes; toString returns the code, and no lookup from
 * code back to constant exists.
 */
package com.bellano.kvdt.optimizer.misc;

public enum Terminart
{
    TSSTERMINFALL("1"),
    TSSAKUTFALL("2"),
    HAVERMITTLUNGSFALL("3"),
    OFFENESPRECHSTUNDE("4"),
    NEUPATIENT("5"),
    TSSROUTINETERMIN("6");

    private String code;

    Terminart(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
