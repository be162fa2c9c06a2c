package com.gardatix.renvodex.utilities.delegates;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Register, unregister and raise of the three event kinds the sender raises. */
public class MulticastDelegateTest {

    @Test
    public void eachObserverIsCalledOnceUntilUnregistered() {
        MulticastDelegate<String> event = new MulticastDelegate<>();
        List<String> calls = new ArrayList<>();
        MulticastDelegate.Observer<String> first = source -> calls.add("first " + source);
        MulticastDelegate.Observer<String> second = source -> calls.add("second " + source);
        event.register(first);
        event.register(first);
        event.register(second);
        event.raise("a");
        event.unregister(first);
        event.raise("b");
        event.unregisterAll();
        event.raise("c");
        assertEquals(List.of("first a", "second a", "second b"), calls);
    }

    @Test
    public void messageAndChangeEventsPassTheirValues() {
        List<String> calls = new ArrayList<>();
        MulticastMessageDelegate<String, Integer> message = new MulticastMessageDelegate<>();
        message.register((source, value) -> calls.add(source + "=" + value));
        message.raise("count", 3);
        MulticastChangedDelegate<String, Integer> changed = new MulticastChangedDelegate<>();
        MulticastChangedDelegate.Observer<String, Integer> observer = (source, from, to) -> calls.add(source + ":" + from + "->" + to);
        changed.register(observer);
        changed.raise("quality", 100, 80);
        changed.unregister(observer);
        changed.raise("quality", 80, 60);
        assertEquals(List.of("count=3", "quality:100->80"), calls);
    }

    @Test
    public void anObserverMayUnregisterWhileBeingRaised() {
        MulticastDelegate<String> event = new MulticastDelegate<>();
        List<String> calls = new ArrayList<>();
        event.register(new MulticastDelegate.Observer<String>() {
            @Override
            public void onEvent(String source) {
                calls.add("once");
                event.unregister(this);
            }
        });
        event.register(source -> calls.add("always"));
        event.raise("x");
        event.raise("y");
        assertEquals(List.of("once", "always", "always"), calls);
    }
}
