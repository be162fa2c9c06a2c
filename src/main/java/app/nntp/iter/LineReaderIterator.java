/*
 * Yields the lines of a BufferedReader one at a time and always keeps one line read ahead, so
 * hasNext needs no I/O. The reader is passed to Util.closeQuietly as soon as a null line or an IOException is
 * seen. After an IOException is stored, every later hasNext or next call throws
 * NoSuchElementException.
 */
package app.nntp.iter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.net.io.DotTerminatedMessageReader;
import org.apache.commons.net.io.Util;

/**
 * Classic line reader iterator. Pass in a BufferedReader for per-line iteration
 * support
 */
public class LineReaderIterator implements Iterator<String>,
	Iterable<String>
{
    /**
     * Reads the first line right away, so this may throw IOException.
     * 
     * @throws IOException
     */
    public LineReaderIterator( final BufferedReader reader ) throws IOException {
	this(reader, true);
    }

    /**
     * Optionally wraps the given BufferedReader before reading from it.
     */
    public LineReaderIterator( BufferedReader reader, final boolean wrap )
	throws IOException {
	// When wrap is true, all reads go through a DotTerminatedMessageReader around the given reader rather than through
	// the reader itself.
	if( wrap )
	    reader = new DotTerminatedMessageReader(reader);
	this.reader = reader;
	// Reading ahead here means empty input leaves nextLine null at once, so hasNext is false from
	// the start.
	nextLine = reader.readLine();
	if( this.nextLine == null )
	    Util.closeQuietly(reader);
    }

    public String next() throws NoSuchElementException {
	if( ioException != null )
	    throw new NoSuchElementException(ioException.toString());
	// Returns the line fetched by the previous read; the read below only prepares the following
	// line, so a failure there still hands this line back.
	final String currentLine = nextLine;
	if( currentLine == null )
	    throw new NoSuchElementException();
	try {
	    nextLine = reader.readLine();
	    if( nextLine == null )
		Util.closeQuietly(reader);
	} catch( final IOException e ) {
	    this.ioException = e;
	    Util.closeQuietly(reader);
	}
	return currentLine;
    }

    public boolean hasNext() {
	if( ioException != null )
	    throw new NoSuchElementException(ioException.toString());
	return nextLine != null;
    }

    public Iterator<String> iterator() {
	return this;
    }

    /** Not implemented */
    public void remove() {
	throw new UnsupportedOperationException();
    }

    /**
     * Set when a read fails and never cleared, so the iterator stays failed from then on.
     */
    public Exception ioException;
    public final BufferedReader reader;
    public String nextLine;
}
