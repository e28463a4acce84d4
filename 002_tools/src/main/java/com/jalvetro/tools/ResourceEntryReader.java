package com.jalvetro.tools;

/**
 * Hands the path of each resource entry to a parser.
 */
final class ResourceEntryReader implements EntryReader
{

    private final ResourceParser resourceParser;


    ResourceEntryReader(ResourceParser resourceParser)
    {
        this.resourceParser = resourceParser;
    }


    @Override
    public void read(String name, byte[] data)
    {
        resourceParser.parse(name);
    }
}
