package com.jalvetro.tools;

import java.util.Set;

/**
 * Sorts classes by their superclass: a class that directly extends an Android framework
 * class, which Android creates by name, is collected by its external name; of every other
 * class, its package is collected in internal form.
 */
final class ClassNameCollector
{

    private final Set<String> packageNames;
    private final Set<String> androidClassNames;


    ClassNameCollector(Set<String> packageNames, Set<String> androidClassNames)
    {
        this.packageNames = packageNames;
        this.androidClassNames = androidClassNames;
    }


    void visitClass(String className, String superName)
    {
        if (superName != null && (superName.startsWith("android/") || superName.startsWith("androidx/")))
        {
            androidClassNames.add(ClassNameUtil.toExternalName(className));
        }
        else
        {
            packageNames.add(className.substring(0, Math.max(0, className.lastIndexOf('/'))));
        }
    }
}
