/*
 * Tree of threadables stored as first-child and next-sibling links with a parent pointer.
 * unlink tears a subtree down, containsChild walks the first-child chain, and reverseChildren
 * reverses sibling order at every level.
 */
package app.nntp.iter;

import org.apache.commons.net.nntp.Threadable;

/**
 * Node of a thread tree, linking a threadable to its parent, first child and
 * next sibling.
 */
public class ThreadNode
{
    public Threadable threadable;
    public ThreadNode child;
    public ThreadNode nextSibling;
    public ThreadNode parent;

    
	/**
	 * Passes the child's threadable to setChild and the next sibling's threadable to setNext, then recurses, so
	 * this node, all its descendants and all later siblings end up cleared.
	 */
	public void  unlink()
    {
	// A node that has a parent but no threadable aborts the whole unlink with a RuntimeException.
	if (parent!=null && threadable == null) {
	    throw new RuntimeException ("no threadable in "+toString());
	}
	parent = null;
	if (threadable!=null) 
	    threadable.setChild(child ==null ? null : child.threadable);

	if (child!=null)
	    {
		child.unlink();
		child = null;
	    }

	if (threadable!=null) 
	    threadable.setNext(nextSibling ==null ? null : nextSibling.threadable);
	if (nextSibling!=null)
	    {
		nextSibling.unlink();
		nextSibling = null;
	    }

	threadable = null;
    }

    /**
     * Checks whether the given node is reached by following first children.
     * 
     * @param t
     * @return true if it is reached.
     */
    public boolean containsChild( ThreadNode t)
    {
	// Siblings are never searched: if child X has child Y, containsChild(Y) is true, but a sibling
	// of X returns false.
	if (child==null) return false;
	if (child==t) return true;
	return child.containsChild(t);
    }

    
    /**
     * Reverse the order of the children.
     */
    public void reverseChildren()
    {
	if (child==null) return;
	ThreadNode kid = child;
	ThreadNode next = kid.nextSibling;

	ThreadNode prev = null;
	// In-place list reversal: for children A, B, C each step points kid back at prev, ending with
	// prev at C and the order C, B, A.
	while (kid!=null)
	    {
		kid.nextSibling = prev;
		prev = kid;
		kid = next;
		next = (kid==null ?null: kid.nextSibling );
	    }
	child = prev;

	// Now recursively reverse the children's children.
	for (; prev!=null; prev = prev.nextSibling) 
	    {
		prev.reverseChildren();
	    }
    }
}
