/*
 * Enumerates insured-person types with one-digit codes that toString returns instead of the name.
 */
package com.bellano.kvdt.optimizer.misc;

public enum Versichertenart
{
    MITGLIED("1"),
    FAMILIE("3"),
    RENTNER("5");

    private String code;

    Versichertenart(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
