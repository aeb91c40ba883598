package com.bun.miitmdid.core;

/** Stand-in for the MSA identifier service's result. */
public interface IdSupplier {
    String getOAID();
}
