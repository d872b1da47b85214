/*
 * Fixed-size circular character buffer used to test whether recent input ends with a given text.
 * start marks the oldest character and length counts the stored ones, and every index is taken
 * modulo the capacity. The capacity must be at least 1, since append divides by it.
 */
package com.mivorio.dev315366.app301216;

/**
 * Keeps the last characters appended to it, up to its capacity; older ones are overwritten.
 */
final class CharRingBuffer
{
    private final char[] chars;
    private int start= 0;
    private int length= 0;

    public CharRingBuffer(final int capacity)
    {
        chars= new char[capacity];
    }

    public void append(final char c)
    {
        // Writes just past the newest character. With capacity 3, after a, b, c the next write, d,
        // goes to slot (0+3)%3 = 0 over a.
        chars[(start + length) % chars.length]= c;
        if (length < chars.length)
        {
            length++;
        }
        else
        {
            // On a full buffer the oldest character was just overwritten, so start moves on: after
            // a, b, c, d start is 1 and the text reads "bcd".
            start= (start + 1) % chars.length;
        }
    }

    public boolean endsWith(final String suffix)
    {
        // offset is where the suffix would begin among the stored characters. For "bcd" and "cd"
        // it is 1, so the slots checked are (1+1)%3 and (1+2)%3. An empty suffix always matches.
        final int offset= length - suffix.length();
        if (offset < 0)
        {
            return false;
        }
        for (int i= 0; i < suffix.length(); i++)
        {
            if (chars[(start + offset + i) % chars.length] != suffix.charAt(i))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        final StringBuilder text= new StringBuilder(length);
        for (int i= 0; i < length; i++)
        {
            text.append(chars[(start + i) % chars.length]);
        }
        return text.toString();
    }
}
