package com.jalvetro.tools;

/**
 * The state that AarKeepRuleGenerator.decodePairs works on, under its lock.
 */
final class DecodeState
{

    static final Object lock = new Object();

    static int position;
    static char firstChar;
    static char secondChar;
    static int firstRow;
    static int firstCol;
    static int secondRow;
    static int secondCol;
}
