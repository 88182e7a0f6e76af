/* Stand-in for the unserved MSA OAID SDK: the listener that receives the device's ids. */
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
