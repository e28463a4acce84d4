/*
 * Adds each name that ResourceSummaryCollector.accept hands it to the set for its kind. The sets
 * belong to the caller, who reads the results there, and duplicate names collapse into one.
 */
package com.jalvetro.tools;

import java.util.Set;

/**
 * Collects the names of native libraries, assets and resource files in three sets.
 */
final class ResourceNameCollector
{

    private final Set<String> libraryNames;
    private final Set<String> assetNames;
    private final Set<String> resourceFileNames;


    ResourceNameCollector(Set<String> libraryNames, Set<String> assetNames, Set<String> resourceFileNames)
    {
        this.libraryNames = libraryNames;
        this.assetNames = assetNames;
        this.resourceFileNames = resourceFileNames;
    }


    void visitLibrary(String name)
    {
        libraryNames.add(name);
    }


    void visitAsset(String name)
    {
        assetNames.add(name);
    }


    void visitResourceFile(String name)
    {
        resourceFileNames.add(name);
    }
}
