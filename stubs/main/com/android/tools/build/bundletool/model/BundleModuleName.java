// Stand-in for bundletool's BundleModuleName (bundletool itself is not a dependency): a module's
// name as a value, which AutoValue_SplitModuleCommand keeps in a list and compares.
package com.android.tools.build.bundletool.model;

public final class BundleModuleName {

    private final String name;

    private BundleModuleName(String name) {
        this.name = name;
    }

    public static BundleModuleName create(String name) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        return new BundleModuleName(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BundleModuleName && name.equals(((BundleModuleName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
