package com.zaldevan.carapp.collection;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LimitedLinkedListTest {

    @Test
    public void keepsNewestEntriesAndReplacesEqualOnesWhenNotUnique() {
        LimitedLinkedList<String> list = new LimitedLinkedList<String>(3, false);
        list.add("a");
        list.add("b");
        list.add("a");
        assertEquals(Arrays.asList("b", "a"), list);
        list.addAll(Arrays.asList("c", "d"));
        assertEquals(Arrays.asList("a", "c", "d"), list);
    }
}
