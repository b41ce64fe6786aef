/*
 * Keeps elements in a chain of ElementWraper nodes linked both ways. The add, poll and remove
 * methods update first, last and size together, so both ends are reached without walking the
 * chain. Lookups and removals by value walk the chain comparing with equals, where a null argument
 * matches a stored null. When a comparator is set, increaseInsert and decreaseInsert place a value
 * through _insert, and increaseSort rebuilds the whole chain the same way. DequeIterator walks the
 * live chain forward or backward and can unlink the node it last returned.
 */
package com.jalvilix.android.player.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked collection that can also keep its elements sorted with a
 * comparator.
 * 
 * @param <E>
 */
public class Deque<E> {

	/**
	 * Starts from the state clear() sets, so a new deque has null ends and size 0.
	 */
	public Deque() {
		clear();
	}

	/**
	 * Appends each element at the tail in iteration order; the result only reports whether the
	 * argument was non-empty, not whether anything changed.
	 */
	public boolean addAll(Collection<? extends E> collection) {
		for (E e : collection) {
			add(e);
		}
		return !collection.isEmpty();
	}

	/**
	 * Only the ends and count are reset; the old nodes stay linked to each other but can no longer
	 * be reached from the deque.
	 */
	public void clear() {
		size = 0;
		first = null;
		last = null;
	}

	public boolean containsAll(Collection<?> collection) {
		if (collection == null || collection.size() == 0) {
			return size == 0 ? true : false;
		}
		for (Object o : collection) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	/**
	 * Unlinks every node equal to each element of the argument, not just the first one, and
	 * answers true only when each element matched at least once. Example: [a,b,a] with argument
	 * [a,c] ends as [b] and returns false.
	 */
	public boolean removeAll(Collection<?> collection) {
		if (collection == null || collection.size() == 0) {
			return size == 0;
		}
		boolean found = true;
		for (Object o : collection) {
			boolean singleOne = false;
			ElementWraper e = first;
			while (e != null) {
				if ((o == null && e.e == null)
						|| (e.e != null && e.e.equals(o))) {
					// remove o out
					if (e.prev != null) {
						e.prev.next = e.next;
					} else {
						// remove first one
						first = e.next;
					}

					if (e.next != null) {
						e.next.prev = e.prev;
					} else {
						// remove last one
						last = e.prev;
					}
					size--;
					singleOne = true;
				}
				// Stepping to e.next after unlinking still works because the removed node keeps
				// its own links.
				e = e.next;
			}
			// nothing matched this element
			if (!singleOne) {
				found = false;
			}
		}
		return found;
	}

	public boolean retainAll(Collection<?> collection) {
		return false;
	}

	/**
	 * Copies values from head to tail; an empty deque yields null rather than an empty array, so
	 * callers must check.
	 */
	public Object[] toArray() {
		if (size == 0) {
			return null;
		}
		Object[] ol = new Object[size];
		ElementWraper fi = first;
		for (int i = 0; i < size; ++i) {
			if (fi == null) {
				break;
			}
			ol[i] = fi.e;
			fi = fi.next;
		}
		return ol;
	}

	public <T> T[] toArray(T[] a) {
		return null;
	}

	public boolean add(E e) {
		addLast(e);
		return true;
	}

	/**
	 * A null first marks an empty deque, in which case the single new node becomes both ends.
	 */
	public void addFirst(E e) {
		if (first == null) {
			first = new ElementWraper(e);
			last = first;
			size = 1;
			return;
		}
		ElementWraper oldFirst = first;
		first = new ElementWraper(e, null, oldFirst);
		// Points the old head back at the new one to finish the two-way link.
		first.next.prev = first;
		size++;
	}

	public void addLast(E e) {
		if (last == null) {
			last = new ElementWraper(e);
			first = last;
			size = 1;
			return;
		}
		ElementWraper oldLast = last;
		last = new ElementWraper(e, oldLast, null);
		last.prev.next = last;
		size++;
	}

	public boolean contains(Object o) {
		ElementWraper e = first;
		while (e != null) {
			if ((o == null && e.e == null) || (e.e != null && e.e.equals(o))) {
				return true;
			}
			e = e.next;
		}
		return false;
	}

	public Iterator<E> descendingIterator() {
		return new DequeIterator<E>(false);
	}

	/**
	 * Unlike peek, which yields null, this throws NoSuchElementException on an empty deque; a
	 * stored null value still comes back as null.
	 */
	public E element() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return peekFirst();
	}

	public E getFirst() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return peekFirst();
	}

	public E getLast() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return peekLast();
	}

	public Iterator<E> iterator() {
		return new DequeIterator<E>(true);
	}

	public boolean offer(E e) {
		return add(e);
	}

	public boolean offerFirst(E e) {
		addFirst(e);
		return true;
	}

	public boolean offerLast(E e) {
		addLast(e);
		return true;
	}

	public E peek() {
		return peekFirst();
	}

	public E peekFirst() {
		return first == null ? null : first.e;
	}

	public E peekLast() {
		return last == null ? null : last.e;
	}

	public E poll() {
		return pollFirst();
	}

	/**
	 * With a single node clear() resets both ends; otherwise the new head's prev is cut so the
	 * removed node is no longer reachable backwards.
	 */
	public E pollFirst() {
		if (first == null) {
			return null;
		}
		E e = first.e;
		if (first.next == null) {
			clear();
		} else {
			first = first.next;
			first.prev = null;
			size--;
		}
		return e;
	}

	public E pollLast() {
		if (last == null) {
			return null;
		}
		E e = last.e;
		if (last.prev == null) {
			clear();
		} else {
			last = last.prev;
			last.next = null;
			size--;
		}
		return e;
	}

	public E pop() {
		return removeFirst();
	}

	/**
	 * push and pop both work on the head, so the value pushed last is popped first.
	 */
	public void push(E e) {
		addFirst(e);
	}

	public E remove() {
		return removeFirst();
	}

	public boolean remove(Object o) {
		return removeFirstOccurrence(o);
	}

	public E removeFirst() {
		if (size == 0) {
			throw new NoSuchElementException();
		}
		return pollFirst();
	}

	/**
	 * Scans from the head and unlinks only the first match, moving first or last when the match
	 * sits at an end.
	 */
	public boolean removeFirstOccurrence(Object o) {
		ElementWraper e = first;
		while (e != null) {
			if ((o == null && e.e == null) || (e.e != null && e.e.equals(o))) {
				if (e.prev != null) {
					e.prev.next = e.next;
				} else {
					first = e.next;
				}
				if (e.next != null) {
					e.next.prev = e.prev;
				} else {
					last = e.prev;
				}
				--size;
				return true;
			}
			e = e.next;
		}
		return false;
	}

	public E removeLast() {
		if (size == 0 || last == null) {
			throw new NoSuchElementException();
		}
		return pollLast();
	}

	/**
	 * Same unlinking as removeFirstOccurrence but scanning from the tail, so in [a,b,a] the second
	 * a is removed.
	 */
	public boolean removeLastOccurrence(Object o) {
		ElementWraper e = last;
		while (e != null) {
			if ((o == null && e.e == null) || (e.e != null && e.e.equals(o))) {
				if (e.prev != null) {
					e.prev.next = e.next;
				} else {
					first = e.next;
				}
				if (e.next != null) {
					e.next.prev = e.prev;
				} else {
					last = e.prev;
				}
				--size;
				return true;
			}
			e = e.prev;
		}
		return false;
	}

	public int size() {
		return size;
	}

	/**
	 * point holds the next node to hand out and lastRet the node returned by the latest next(),
	 * which is the one remove() unlinks.
	 */
	public class DequeIterator<EI> implements Iterator<EI> {

		Deque<E>.ElementWraper point;
		private Deque<E>.ElementWraper lastRet;
		private boolean mNotDecscending;

		private DequeIterator(boolean notDescending) {
			mNotDecscending = notDescending;
			if (mNotDecscending) {
				point = first;
			} else {
				point = last;
			}
		}

		@Override
		public boolean hasNext() {
			return point == null ? false : true;
		}

		@Override
		@SuppressWarnings("unchecked")
		public EI next() {
			EI re = null;
			if (point != null) {
				lastRet = point;
				if (mNotDecscending) {
					re = (EI) point.e;
					point = point.next;
				} else {
					re = (EI) point.e;
					point = point.prev;
				}
			}
			return re;
		}

		@Override
		public void remove() {
			// point is borrowed to hold the node being unlinked and restored from after at the
			// end, so the walk goes on with the node that would have come next. lastRet is
			// cleared, so a second remove() without a next() does nothing.
			Deque<E>.ElementWraper after = point;
			point = lastRet;
			if (point != null) {
				// remove first & last
				if (point.prev == null && point.next == null) {
					first = null;
					last = null;
					size = 0;
				} else {
					// remove first one
					if (point.prev == null) {
						first = point.next;
						point.next.prev = null;
					}
					// remove last one
					else if (point.next == null) {
						last = point.prev;
						point.prev.next = null;
					}
					// remove other one;
					else {
						Deque<E>.ElementWraper ne = point.next;
						point.prev.next = point.next;
						ne.prev = point.prev;
					}
					--size;
				}
				lastRet = null;
			}
			point = after;
		}
	}

	/**
	 * Holds one value; prev and next are public so the deque and its iterator relink nodes
	 * directly.
	 */
	class ElementWraper {
		public ElementWraper prev, next;
		public E e;

		public ElementWraper(E value) {
			e = value;
			prev = null;
			next = null;
		}

		public ElementWraper(E value, ElementWraper nPre, ElementWraper nNext) {
			e = value;
			prev = nPre;
			next = nNext;
		}

	}

	/**
	 * Both are null when the deque is empty, and a single node is both ends.
	 */
	private ElementWraper first, last;

	/**
	 * Adjusted by hand in each mutator rather than recounted from the chain.
	 */
	private int size;

	/**
	 * Only the sorted methods read it; without one they return false and leave the deque
	 * unchanged.
	 */
	private Comparator<E> mComparator;

	public void setComparator(Comparator<E> comparator) {
		mComparator = comparator;
	}

	/**
	 * If it return true, we think it compare and order successfully!
	 */
	public boolean increaseSort() {
		// Builds a new ascending chain from fresh nodes and swaps first and last in only after
		// every insert succeeded, so a missing comparator leaves the old order. _s counts the
		// nodes placed so far: an index of 0 means a new head, and an index equal to _s means a
		// new tail. Example: 3,1,2 gives 3, then 1-3 (index 0), then 1-2-3 (index 1).
		if (size == 0) {
			return true;
		}
		ElementWraper _f = new ElementWraper(first.e);
		ElementWraper _l = _f;
		int _s = 1;
		for (ElementWraper e = first.next; e != null; e = e.next, ++_s) {
			int index = _insert(e.e, _f, true);
			if (index < 0) {
				return false;
			}
			if (index == 0) {
				_f = _f.prev;
			}
			if (index == _s)
				_l = _l.next;

		}
		first = _f;
		last = _l;
		return true;
	}

	/**
	 * Expects an ascending deque. The value goes before the first element greater than it, so
	 * equal values keep their insertion order. Example: inserting 5 into [1,3] passes both nodes,
	 * appends with index 2, which equals size, so last moves to the new node.
	 */
	public boolean increaseInsert(E e) {
		if (size == 0) {
			first = last = new ElementWraper(e);
			size = 1;
		} else {
			int index = _insert(e, first, true);
			if (index < 0) {
				return false;
			}
			if (index == 0) {
				first = first.prev;
			}
			if (index == size)
				last = last.next;
			++size;
		}
		return true;
	}

	/**
	 * Mirror of increaseInsert for a descending deque: the value goes before the first element
	 * smaller than it.
	 */
	public boolean decreaseInsert(E e) {
		if (size == 0) {
			first = last = new ElementWraper(e);
			size = 1;
		} else {
			int index = _insert(e, first, false);
			if (index < 0) {
				return false;
			}
			if (index == 0) {
				first = first.prev;
			}
			if (index == size)
				last = last.next;
			++size;
		}
		return true;
	}

	/*
	 * When we insert a element, we compare with the elements one by one, so a
	 * big size will lose some performance. We return -1 if Fail, 0 if insert
	 * at first.
	 */
	private int _insert(E e, ElementWraper _first, boolean increase) {
		// Returns the new node's position counted from _first: k when it is linked before the node
		// at position k, and k+1 when it is appended after a last node at position k. It never
		// touches first, last or size, which callers fix from that position.
		int index = 0;
		if (_first == null || mComparator == null)
			return -1;
		while (true) {
			int cr = mComparator.compare(_first.e, e);
			if ((increase && cr > 0) || (!increase && cr < 0)) {
				ElementWraper prev = _first.prev;
				_first.prev = new ElementWraper(e, prev, _first);
				// Inserting before the head leaves no previous node, so only a middle insert
				// relinks the previous node's next.
				if (prev != null)
					prev.next = _first.prev;
				return index;
			}
			// check the last

			if (_first.next == null) {
				_first.next = new ElementWraper(e, _first, null);
				++index;
				return index;
			}

			_first = _first.next;
			++index;
		}
	}
}
