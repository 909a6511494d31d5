/*
 * Checks the AutoValue builders behind the bundletool command classes. build() throws
 * IllegalStateException naming the required properties left unset, and commands built from equal
 * values are equal and hash alike. splitCommand sets all four required fields of a
 * SplitModuleCommand and varies only the module name, so each equality check changes one field at
 * a time.
 */
package com.android.tools.build.bundletool;

import com.android.tools.build.bundletool.model.BundleModuleName;
import com.android.tools.build.bundletool.splitters.ModuleSplitter;
import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AutoValueCommandsTest {

    @Test
    public void builderRefusesMissingRequiredProperty() {
        try {
            // Only the output path is set, so splitPaths is the one missing property and the
            // message names just it.
            new AutoValue_LinkCommand.Builder().setOutputPath(Paths.get("out.apks")).build();
            fail("a LinkCommand without split paths was built");
        } catch (IllegalStateException e) {
            assertEquals("Missing required properties: splitPaths", e.getMessage());
        }
        try {
            // Three required properties are missing here. The check only looks for outputDirectory
            // in the message, so the order and wording of the rest of the list don't matter.
            new AutoValue_SplitModuleCommand.Builder().setBundlePath(Paths.get("app.aab")).build();
            fail("a SplitModuleCommand without output, modules and dimensions was built");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("outputDirectory"));
        }
    }

    @Test
    public void commandsBuiltFromEqualValuesAreEqual() {
        assertEquals(splitCommand("base"), splitCommand("base"));
        assertEquals(splitCommand("base").hashCode(), splitCommand("base").hashCode());
        assertNotEquals(splitCommand("base"), splitCommand("feature"));

        BuildModuleCommand a = new AutoValue_BuildModuleCommand.Builder()
                .setOutputPath(Paths.get("module.zip")).setDexPath(Paths.get("classes.dex")).build();
        BuildModuleCommand b = new AutoValue_BuildModuleCommand.Builder()
                .setOutputPath(Paths.get("module.zip")).setDexPath(Paths.get("classes.dex")).build();
        assertEquals(a, b);
        // Neither builder sets a manifest path, yet build() succeeds, so it is an optional
        // property that comes back empty.
        assertFalse(a.getManifestPath().isPresent());

        ImmutableList<Path> splits = ImmutableList.of(Paths.get("a.apk"), Paths.get("b.apk"));
        LinkCommand link = new AutoValue_LinkCommand.Builder()
                .setOutputPath(Paths.get("out.apks")).setSplitPaths(splits).build();
        LinkCommand reversed = new AutoValue_LinkCommand.Builder()
                .setOutputPath(Paths.get("out.apks")).setSplitPaths(splits.reverse()).build();
        // The same two paths in reverse order make a different list, and list equality depends on
        // order, so the two commands differ.
        assertNotEquals(link, reversed);
    }

    private static SplitModuleCommand splitCommand(String module) {
        return new AutoValue_SplitModuleCommand.Builder()
                .setBundlePath(Paths.get("app.aab"))
                .setOutputDirectory(Paths.get("out"))
                .setModuleNames(ImmutableList.of(BundleModuleName.create(module)))
                .setSplittingDimensions(ImmutableList.of(ModuleSplitter.SplittingDimension.ABI))
                .build();
    }
}
