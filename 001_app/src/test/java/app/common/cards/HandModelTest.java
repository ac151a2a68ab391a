package app.common.cards;

import app.log.ByteId;
import app.log.Card;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HandModelTest {

    /**
     * Each card gets its own id, since takeCard finds cards by id, not by suit and rank.
     */
    private static Card card(int id, int suit, int rank) {
        Card card = new Card(suit, rank);
        card.id = new ByteId((byte) id);
        return card;
    }

    @Test
    void playableMaskAllowsTheLedSuitOnly() {
        HandModel hand = new HandModel();
        hand.add(card(1, Card.SuitPik, Card.Rank7));
        hand.add(card(2, Card.SuitHerc, Card.RankA));
        // One bit per suit: -1 allows every suit, 0 allows none.
        hand.setPlayableMask(1 << Card.SuitHerc);
        assertFalse(hand.isHighlightedAt(0));
        assertTrue(hand.isHighlightedAt(1));
        hand.setPlayableMask(-1);
        assertTrue(hand.isHighlightedAt(0));
        hand.setPlayableMask(0);
        assertFalse(hand.isHighlightedAt(1));
    }

    @Test
    void takeCardRemovesTheCardWithThatIdAndItsSelection() {
        HandModel hand = new HandModel();
        int[] changes = {0};
        hand.addListener(change -> changes[0]++);
        hand.add(card(1, Card.SuitPik, Card.Rank7));
        hand.add(card(2, Card.SuitKaro, Card.RankK));
        hand.add(card(3, Card.SuitHerc, Card.RankA));
        hand.select(1);
        Card taken = hand.takeCard(new ByteId((byte) 2));
        assertEquals(new Card(Card.SuitKaro, Card.RankK), taken);
        assertEquals(2, hand.size());
        assertFalse(hand.isSelected(0) || hand.isSelected(1));
        assertNull(hand.takeCard(new ByteId((byte) 9)));
        // Five changes: three adds, one selection and one removal; the miss on id 9 fires none.
        assertEquals(5, changes[0]);
    }
}
