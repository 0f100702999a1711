package com.zalrilor.onehundredpicsquiz;

import android.content.Context;

import java.util.Random;

/**
 * Makes random pronounceable names from consonant-vowel syllables, e.g. compose(3) gives
 * something like "Tarokin".
 */
public class NameGenerator {

    /**
     * Two-letter entries such as "br" or "ai" count as one pick, so each syllable is 2 to 4
     * letters long.
     */
    private static final String[] CONSONANTS = { "b", "d", "f", "g", "h", "k", "l", "m", "n", "p", "r", "s", "t", "v", "z", "br", "ch", "st", "tr", "sh" };
    private static final String[] VOWELS = { "a", "e", "i", "o", "u", "ai", "ea", "ou" };
    /**
     * The two empty entries mean that 2 picks in 7 add no ending.
     */
    private static final String[] ENDINGS = { "", "", "n", "r", "s", "x", "l" };

    private final Random random = new Random();

    public NameGenerator(Context context) {
    }

    /**
     * Joins the given number of syllables, adds an optional closing consonant and capitalises the
     * first letter.
     */
    public String compose(int syllables) {
        // At least one syllable guarantees the name is not empty, so setCharAt(0) below cannot
        // fail.
        if (syllables < 1) throw new IllegalArgumentException("syllables must be at least 1: " + syllables);

        StringBuilder name = new StringBuilder();
        for (int i = 0; i < syllables; i++) {
            name.append(CONSONANTS[random.nextInt(CONSONANTS.length)]);
            name.append(VOWELS[random.nextInt(VOWELS.length)]);
        }
        name.append(ENDINGS[random.nextInt(ENDINGS.length)]);
        // A name always starts with a letter from CONSONANTS, which are all lowercase.
        name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
        return name.toString();
    }
}
