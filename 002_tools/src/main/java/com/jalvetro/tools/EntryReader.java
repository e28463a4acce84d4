package com.jalvetro.tools;

import java.io.IOException;

/**
 * Reader of one entry of a library.
 */
interface EntryReader
{

    /**
     * Reads an entry, given its '/'-separated path inside the library and its content.
     */
    void read(String name, byte[] data) throws IOException;
}
