package com.tundem.aboutlibraries;

import java.lang.reflect.Field;

/**
 * Stand-in for AboutLibraries' Libs, which no registry here serves under this package: it hands
 * LibsActivity the names of the app's string resources.
 */
public class Libs {

    public static String[] toStringArray(Field[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }
}
