package com.xy.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked list that hands out its nodes, so a walker can unlink the node it stands on in
 * O(1). Not fail-fast: the list may change while it is walked (take next() before remove).
 * getFirst/getLast/removeFirst/removeLast return null on an empty list.
 */
public class LinkedListEx<T> implements Iterable<T> {

	public static class Node<T> {
		T item;
		LinkedListEx<T> list;
		Node<T> prev;
		Node<T> next;

		Node(T item) {
			this.item = item;
		}

		public T getItem() {
			return item;
		}

		public Node<T> next() {
			return next;
		}
	}

	private Node<T> head;
	private Node<T> tail;
	private int size;

	public void add(T item) {
		Node<T> n = new Node<T>(item);
		n.list = this;
		if (tail == null) {
			head = n;
		} else {
			tail.next = n;
			n.prev = tail;
		}
		tail = n;
		size++;
	}

	public void addFirst(T item) {
		Node<T> n = new Node<T>(item);
		n.list = this;
		if (head == null) {
			tail = n;
		} else {
			head.prev = n;
			n.next = head;
		}
		head = n;
		size++;
	}

	public Node<T> peekFirstNode() {
		return head;
	}

	public T getFirst() {
		return head == null ? null : head.item;
	}

	public T getLast() {
		return tail == null ? null : tail.item;
	}

	public T removeFirst() {
		if (head == null) {
			return null;
		}
		T item = head.item;
		remove(head);
		return item;
	}

	public T removeLast() {
		if (tail == null) {
			return null;
		}
		T item = tail.item;
		remove(tail);
		return item;
	}

	/**
	 * Unlinks a node of this list. The node keeps its next link, so a walk standing on it can go on.
	 */
	public void remove(Node<T> n) {
		if (n.list != this) {
			return; // already unlinked
		}
		if (n.prev != null) {
			n.prev.next = n.next;
		} else {
			head = n.next;
		}
		if (n.next != null) {
			n.next.prev = n.prev;
		} else {
			tail = n.prev;
		}
		n.prev = null;
		n.list = null;
		size--;
	}

	public boolean contains(T item) {
		for (Node<T> n = head; n != null; n = n.next) {
			if (item == null ? n.item == null : item.equals(n.item)) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return size;
	}

	public void clear() {
		// nodes keep their next links, so a walk in progress still ends
		for (Node<T> n = head; n != null; n = n.next) {
			n.list = null;
			n.prev = null;
		}
		head = null;
		tail = null;
		size = 0;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			Node<T> cur = head;

			public boolean hasNext() {
				return cur != null;
			}

			public T next() {
				if (cur == null) {
					throw new NoSuchElementException();
				}
				T item = cur.item;
				cur = cur.next;
				return item;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (Node<T> n = head; n != null; n = n.next) {
			if (n != head) {
				sb.append(", ");
			}
			sb.append(n.item);
		}
		return sb.append(']').toString();
	}
}
