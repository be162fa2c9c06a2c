/*
 * Lazily turns each string of a line sequence into an a_2 by passing it to f_2.Y1, one conversion
 * per next call. Because iterator returns this same object, the lines can be walked only once.
 */
package app.nntp.iter;

import java.util.Iterator;

import org.apache.commons.net.nntp.a_2;
import org.apache.commons.net.nntp.f_2;

/**
 * Iterator that parses each line of the given lines into an entry.
 */
public class ArticleInfoIterator implements Iterator<a_2>,
	Iterable<a_2>
{
    public final Iterator<String> lines;

    public ArticleInfoIterator( final Iterable<String> lines ) {
	this.lines = lines.iterator();
    }

    public a_2 next() {
	return f_2.Y1(lines.next());
    }

    public boolean hasNext() {
	return lines.hasNext();
    }

    public Iterator<a_2> iterator() {
	return this;
    }

    public void remove() {
	// Removes the source line last read, but only if the wrapped iterator supports removal.
	lines.remove();
    }
}
