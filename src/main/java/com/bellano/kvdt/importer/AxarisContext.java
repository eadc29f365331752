/*
 * Names the sections an Axaris import can be in, from header through Leistung, Labor and
 * Verlaufsdaten, plus UNKNOWN.
 */
package com.bellano.kvdt.importer;

public enum AxarisContext {
    UNKNOWN,

    HEADER,

    PRAXISDATEN,

    PATIENT,

    KASSE,

    AKUTDIAGNOSE,

    DIAGNOSE,

    SCHEIN,

    SCHEINGKV,

    SCHEINPKV,

    LEISTUNG,

    THERAPIE,

    DMP,

    LABOR,

    VERLAUFSDATEN
}
