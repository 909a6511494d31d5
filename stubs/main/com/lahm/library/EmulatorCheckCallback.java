// Stand-in for EasyProtector's EmulatorCheckCallback: told what gave an emulator away.
package com.lahm.library;

public interface EmulatorCheckCallback {

    void findEmulator(String emulatorInfo);
}
