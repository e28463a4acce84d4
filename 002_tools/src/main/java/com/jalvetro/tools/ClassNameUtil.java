package com.jalvetro.tools;

/**
 * Converts internal class and package names to their external form.
 */
final class ClassNameUtil
{

    /**
     * Returns the external form of an internal name: "com/example" becomes "com.example".
     */
    static String toExternalName(String internalName)
    {
        return internalName.replace('/', '.');
    }
}
