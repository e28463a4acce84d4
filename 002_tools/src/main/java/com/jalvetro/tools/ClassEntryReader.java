package com.jalvetro.tools;

import org.objectweb.asm.ClassReader;

/**
 * Reads a class file and gives its name and its superclass's name to a visitor.
 */
final class ClassEntryReader implements EntryReader
{

    private final ClassCollectingVisitor classVisitor;


    /**
     * The flags and the fifth argument are taken as the command passes them.
     */
    ClassEntryReader(boolean first,
                     boolean second,
                     boolean third,
                     boolean fourth,
                     Object fifth,
                     ClassCollectingVisitor classVisitor)
    {
        this.classVisitor = classVisitor;
    }


    @Override
    public void read(String name, byte[] data)
    {
        ClassReader classReader = new ClassReader(data);
        classVisitor.visitClass(classReader.getClassName(), classReader.getSuperName());
    }
}
