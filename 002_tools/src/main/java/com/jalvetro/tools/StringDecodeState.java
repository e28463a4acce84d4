package com.jalvetro.tools;

/**
 * The state that AarKeepRuleGenerator.decodeString works on, under its lock.
 */
final class StringDecodeState
{

    static final Object lock = new Object();

    static int position;
    static int key;
    static char current;
    static char previous;
    static int count;
}
