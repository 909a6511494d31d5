// Stand-in for bundletool's ModuleSplitter (bundletool itself is not a dependency): only the nested
// SplittingDimension type that AutoValue_SplitModuleCommand lists.
package com.android.tools.build.bundletool.splitters;

public final class ModuleSplitter {

    private ModuleSplitter() {
    }

    /** What a module's splits are cut by. */
    public enum SplittingDimension {
        ABI,
        SCREEN_DENSITY,
        LANGUAGE
    }
}
