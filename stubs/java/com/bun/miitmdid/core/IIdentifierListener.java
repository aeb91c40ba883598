package com.bun.miitmdid.core;

/** Stand-in for the MSA identifier service's answer callback. */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
