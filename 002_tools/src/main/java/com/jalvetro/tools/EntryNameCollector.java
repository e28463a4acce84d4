package com.jalvetro.tools;

import java.util.Set;

/**
 * Collects the path of each entry that reaches it.
 */
final class EntryNameCollector implements EntryReader
{

    private final Set<String> names;


    EntryNameCollector(Set<String> names)
    {
        this.names = names;
    }


    @Override
    public void read(String name, byte[] data)
    {
        names.add(name);
    }
}
