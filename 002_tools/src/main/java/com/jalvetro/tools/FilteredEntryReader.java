package com.jalvetro.tools;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Hands on the entries whose path matches a filter: a comma-separated list of patterns
 * in which '*' matches within one part of the path and '**' across parts.
 */
final class FilteredEntryReader implements EntryReader
{

    private final Pattern pattern;
    private final EntryReader reader;


    FilteredEntryReader(String filter, EntryReader reader)
    {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < filter.length(); i++)
        {
            char c = filter.charAt(i);
            if (c == ',')
            {
                regex.append('|');
            }
            else if (c != '*')
            {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
            else if (i + 1 < filter.length() && filter.charAt(i + 1) == '*')
            {
                regex.append(".*");
                i++;
            }
            else
            {
                regex.append("[^/]*");
            }
        }
        this.pattern = Pattern.compile(regex.toString());
        this.reader = reader;
    }


    @Override
    public void read(String name, byte[] data) throws IOException
    {
        if (pattern.matcher(name).matches())
        {
            reader.read(name, data);
        }
    }
}
