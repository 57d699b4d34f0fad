/*
 * A lazily created singleton whose two lists are handed out by reference. Callers fill and read
 * them in place, so every screen sees the same contents.
 */
package com.utils;

import java.util.ArrayList;

import app.models.Quote;

/**
 * Holds the quote lists that the list screens reload from when a like or delete event arrives:
 * all quotes, and the displayed list with its null ad slots.
 */
public class QuoteCache {
    private static QuoteCache instance;
    private final ArrayList<Quote> allQuotes = new ArrayList<>();
    private final ArrayList<Quote> displayList = new ArrayList<>();

    /**
     * Synchronized so that two threads can never create two instances.
     */
    public static synchronized QuoteCache getInstance() {
        if (instance == null) {
            instance = new QuoteCache();
        }
        return instance;
    }

    public ArrayList<Quote> getAllQuotes() {
        return allQuotes;
    }

    public ArrayList<Quote> getDisplayList() {
        return displayList;
    }
}
