package com.jalvetro.tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the classes read, each with the name of its superclass.
 */
final class ClassSummaryCollector
{

    private final Map<String, String> superNames = new TreeMap<>();


    void addClass(String className, String superName)
    {
        superNames.put(className, superName);
    }


    /**
     * Hands each class to the given collector.
     */
    void accept(ClassNameCollector collector)
    {
        for (Map.Entry<String, String> entry : superNames.entrySet())
        {
            collector.visitClass(entry.getKey(), entry.getValue());
        }
    }
}
