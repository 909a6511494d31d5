// Stand-in for the MSA OAID SDK's IdSupplier: the device ids a supported device gives.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
