/*
 * Walks an aar, either a zip file or its unpacked folder, and hands each regular file's
 * '/'-separated path and bytes to one EntryReader. Readers therefore see the same names from both
 * forms.
 */
package com.jalvetro.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of an aar file, or of the files below its unpacked folder.
 */
final class AarReader
{

    private final File aarFile;


    AarReader(File aarFile)
    {
        this.aarFile = aarFile;
    }


    /**
     * Hands every file entry of the aar to the given reader.
     */
    void read(EntryReader reader) throws IOException
    {
        if (aarFile.isDirectory())
        {
            Path root = aarFile.toPath();
            try (Stream<Path> paths = Files.walk(root))
            {
                for (Iterator<Path> iterator = paths.filter(Files::isRegularFile).iterator(); iterator.hasNext();)
                {
                    Path path = iterator.next();
                    // Takes the path relative to the folder and turns the platform separator into
                    // '/', so names match zip entry names such as res/values/strings.xml.
                    reader.read(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
                }
            }
        }
        else
        {
            try (ZipFile zipFile = new ZipFile(aarFile))
            {
                for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
                {
                    ZipEntry entry = entries.nextElement();
                    // Directory entries carry no content and are skipped, just as the folder walk
                    // keeps only regular files.
                    if (!entry.isDirectory())
                    {
                        reader.read(entry.getName(), zipFile.getInputStream(entry).readAllBytes());
                    }
                }
            }
        }
    }
}
