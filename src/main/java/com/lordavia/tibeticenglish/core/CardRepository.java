/*
 * Contract for storing cards and their groups, including turning History entries into cards and
 * moving cards between groups. Every method hands back an Observable and declares no checked
 * exceptions.
 */
package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.History;

import java.util.List;

import rx.Observable;

/**
 * Stores cards and card groups. Each call returns the affected item or list wrapped in an Observable.
 */
public interface CardRepository {
    Observable<CardGroup> saveCardGroup(CardGroup group);

    Observable<Card> deleteCard(Card card);

    Observable<List<CardGroup>> getCardGroups(int cardLimit);

    Observable<Card> addHistoryCard(History history);

    Observable<CardGroup> createCardGroup(String name);

    /**
     * Takes a list of histories and a target group, and emits the resulting cards as one list.
     */
    Observable<List<Card>> addHistoriesToGroup(List<History> histories, CardGroup group);

    Observable<CardGroup> getCardGroup(int groupId);

    Observable<CardGroup> deleteCardGroup(CardGroup cardGroup);

    Observable<Card> deleteHistoryCard(History history);

    Observable<List<Card>> moveCardsToGroup(List<Card> cards, CardGroup group);
}
