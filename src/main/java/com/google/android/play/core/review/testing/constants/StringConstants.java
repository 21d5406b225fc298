/*
 * Holds a set of shared, mutable String slots as public static fields, with no methods and no
 * initial values.
 */
package com.google.android.play.core.review.testing.constants;

/**
 * Every field is declared without an initializer, so each reads as null until some code assigns
 * it. None is final, so any class can replace a value at any time, and all readers see one shared
 * copy.
 */
public class StringConstants 
{
    public static String TERMS;

    public static String OF;

    public static String USE;

    public static String AC;

    public static String SECTION;

    public static String COMMENTS;

    public static String TS;

    public static String P;

    public static String PRIVACY_POLICY_LABEL;

    public static String CL;

    public static String LAST;

    public static String CONTROL;

    public static String COPYRIGHT;

    public static String FINALIZING;

    public static String BASED_ON;

    /**
     * The lower-case fields follow the same rules as the upper-case ones above; the grouping and
     * blank lines have no effect on behaviour.
     */
    public static String label;
    public static String title;
    public static String message;
    public static String summary;
    public static String caption;
    public static String hint;
    public static String description;
    public static String heading;
    public static String subtitle;
    public static String note;
    public static String prompt;
    public static String detail;
    public static String footer;
    public static String header;
    public static String tooltip;
    public static String notice;
    public static String warning;
    public static String status;
    public static String suffix;
    public static String prefix;
    public static String separator;

    public static String placeholder;
    public static String fallback;
    public static String template;
    public static String pattern;
    public static String marker;
    public static String token;
    public static String keyword;
    public static String phrase;
    public static String entry;
}
