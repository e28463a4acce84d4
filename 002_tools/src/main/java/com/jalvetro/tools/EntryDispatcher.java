package com.jalvetro.tools;

import java.io.IOException;

/**
 * Hands each entry to every reader it was given.
 */
final class EntryDispatcher implements EntryReader
{

    private final EntryReader[] readers;


    /**
     * @param command the command that reads the library, taken as passed.
     */
    EntryDispatcher(AarKeepRuleGenerator command, EntryReader... readers)
    {
        this.readers = readers;
    }


    @Override
    public void read(String name, byte[] data) throws IOException
    {
        for (EntryReader reader : readers)
        {
            reader.read(name, data);
        }
    }
}
