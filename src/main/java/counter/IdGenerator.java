/*
 * A single process-wide AtomicInteger starting at 1, which threads can update atomically without
 * extra locking.
 */
package counter;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator
{
    public static final AtomicInteger nextId = new AtomicInteger(1);
}
