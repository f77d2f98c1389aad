/*
 * Plain holder for a card group's id, name and cards, with a getter and a setter for each.
 */
package com.lordavia.tibeticenglish.domain;

import java.util.List;

/**
 * A named group of cards; group 1 is the favourites.
 */
public class CardGroup {
    private int mId;
    private String mName;
    private List<Card> mCards;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<Card> getCards() {
        return mCards;
    }

    /**
     * Keeps the list it is given, not a copy, so later changes to that list show through getCards.
     */
    public void setCards(List<Card> cards) {
        mCards = cards;
    }
}
