package com.jalvetro.tools;

/**
 * Converts between internal and external class and package names.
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
