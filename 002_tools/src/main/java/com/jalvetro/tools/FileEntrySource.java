package com.jalvetro.tools;

import java.io.File;

/**
 * The file or folder that a library's entries come from. The command passes it to the
 * readers it creates; no reader asks anything of it, so it keeps nothing.
 */
final class FileEntrySource
{

    FileEntrySource(File file, boolean flag)
    {
    }
}
