package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.e_2;

/**
 * Stores cards and card groups. Each call returns the affected item or list wrapped in e_2.
 */
public interface CardRepository {
    e_2<CardGroup> saveCardGroup(CardGroup group);

    e_2<Card> saveCard(Card card);

    e_2<List<CardGroup>> getCardGroups(int type);

    e_2<Card> getCardByHistory(History history);

    e_2<CardGroup> getCardGroupByName(String name);

    e_2<List<Card>> getCardsByHistory(List<History> histories, CardGroup group);

    e_2<CardGroup> getCardGroup(int i);

    e_2<CardGroup> deleteCardGroup(CardGroup cardGroup);

    /**
     * Removes the card tied to the given History entry.
     */
    e_2<Card> deleteHistoryCard(History history);

    e_2<List<Card>> deleteCards(List<Card> cards, CardGroup group);
}
