/*
 * Callback contract that receives a list of mutually comparable elements to process.
 */
package com.zentarix.client.utility;

import java.util.List;

public interface ListConsumer<T extends Comparable<T>> {
    void process(List<T> list);
}
