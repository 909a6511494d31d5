// Stand-in for the MSA OAID SDK's IIdentifierListener: the asynchronous answer of a supported device.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
