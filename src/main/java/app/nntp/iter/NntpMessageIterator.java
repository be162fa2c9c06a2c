/*
 * Lazily turns each string of a line sequence into a k_2 by passing it to f_2.a2. It returns
 * itself as its Iterable, so it is single-pass.
 */
package app.nntp.iter;

import java.util.Iterator;

import org.apache.commons.net.nntp.f_2;
import org.apache.commons.net.nntp.k_2;

/**
 * Iterator that parses each line of the given lines into an entry.
 */
public class NntpMessageIterator implements Iterator<k_2>,
	Iterable<k_2>
{
    public final Iterator<String> lines;

    /**
     * Wraps the iterator of the given lines.
     */
    public NntpMessageIterator( final Iterable<String> lines ) {
	this.lines = lines.iterator();
    }

    public k_2 next() {
	// Each call consumes exactly one source line, so the parsed entries stay one to one with the
	// lines.
	return f_2.a2(lines.next());
    }

    public boolean hasNext() {
	return lines.hasNext();
    }

    public Iterator<k_2> iterator() {
	return this;
    }

    public void remove() {
	lines.remove();
    }
}
