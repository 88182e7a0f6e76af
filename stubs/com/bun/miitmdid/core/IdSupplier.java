/* Stand-in for the unserved MSA OAID SDK: the device's ids as the SDK hands them to its listener. */
package com.bun.miitmdid.core;

public interface IdSupplier {
    String getOAID();
}
