package app.model.list;

import java.awt.EventQueue;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DerivedListTest {

    // the lists' models and listeners work on the event thread
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
    }

    @Test
    void filterAndSortFollowTheSource() throws Exception {
        ObservableList<String> source = new ObservableList<>();
        FilterList<String> visible = new FilterList<>(source, s -> s.startsWith("x"));
        SortedListModel<String> sorted = new SortedListModel<>(visible, Comparator.naturalOrder(), null);
        source.add("pera");
        source.add("xmika");
        source.add("ana");
        settle();
        assertArrayEquals(new String[] {"pera", "ana"}, visible.toArray(new String[0]));
        assertArrayEquals(new String[] {"ana", "pera"}, sorted.toArray(new String[0]));
        assertEquals("pera", sorted.getModel().getElementAt(1));

        source.removeAt(0);
        settle();
        assertArrayEquals(new String[] {"ana"}, sorted.toArray(new String[0]));
        assertEquals(1, sorted.getModel().getSize());
    }
}
