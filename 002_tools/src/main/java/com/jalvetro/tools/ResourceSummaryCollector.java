package com.jalvetro.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the native libraries, assets and resource files read.
 */
final class ResourceSummaryCollector
{

    private final List<String> libraries = new ArrayList<>();
    private final List<String> assets = new ArrayList<>();
    private final List<String> resourceFiles = new ArrayList<>();


    void addLibrary(String name)
    {
        libraries.add(name);
    }


    void addAsset(String name)
    {
        assets.add(name);
    }


    void addResourceFile(String name)
    {
        resourceFiles.add(name);
    }


    /**
     * Hands each of them to the given collector.
     */
    void accept(ResourceNameCollector collector)
    {
        libraries.forEach(collector::visitLibrary);
        assets.forEach(collector::visitAsset);
        resourceFiles.forEach(collector::visitResourceFile);
    }
}
