package com.jalvetro.tools;

/**
 * Records each class it is given into a summary.
 */
final class ClassCollectingVisitor
{

    private final ClassSummaryCollector classSummaryCollector;


    ClassCollectingVisitor(ClassSummaryCollector classSummaryCollector)
    {
        this.classSummaryCollector = classSummaryCollector;
    }


    void visitClass(String className, String superName)
    {
        classSummaryCollector.addClass(className, superName);
    }
}
