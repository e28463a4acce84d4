/*
 * Files each entry path into the summary by its prefix: jni/ as a library, assets/ as an asset,
 * res/ as a resource file. Any other path, such as AndroidManifest.xml or classes.jar, is dropped.
 */
package com.jalvetro.tools;

/**
 * Sorts resource entries by their top folder and records them in a summary.
 */
final class ResourceParser
{

    private final ResourceSummaryCollector resourceSummaryCollector;


    ResourceParser(ResourceSummaryCollector resourceSummaryCollector)
    {
        this.resourceSummaryCollector = resourceSummaryCollector;
    }


    void parse(String name)
    {
        if (name.startsWith("jni/"))
        {
            resourceSummaryCollector.addLibrary(name);
        }
        else if (name.startsWith("assets/"))
        {
            resourceSummaryCollector.addAsset(name);
        }
        else if (name.startsWith("res/"))
        {
            resourceSummaryCollector.addResourceFile(name);
        }
    }
}
