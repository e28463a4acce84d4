package com.jalvetro.tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Creates the readers that also open the jars nested in a library.
 */
final class ReaderFactory
{

    ReaderFactory(boolean flag)
    {
    }


    /**
     * Returns a reader that hands each entry on to the given reader, and the entries
     * of each nested jar (classes.jar, libs/*.jar) as well.
     */
    EntryReader createReader(FileEntrySource source, EntryReader reader)
    {
        return new EntryReader()
        {
            @Override
            public void read(String name, byte[] data) throws IOException
            {
                reader.read(name, data);
                if (name.endsWith(".jar"))
                {
                    try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(data)))
                    {
                        for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry())
                        {
                            if (!entry.isDirectory())
                            {
                                read(entry.getName(), jar.readAllBytes());
                            }
                        }
                    }
                }
            }
        };
    }
}
